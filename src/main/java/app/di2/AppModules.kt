/*
 * Gathers the app's separate Koin modules into one module for startup.
 */
package app.di2

import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {
    /**
     * Each call builds a new parent module that holds no definitions of its own.
     */
    fun createModule(): Module = module {
        includes(
            baseModule,
            domainModule,
            databaseModule,
            module,
            featureModule,
            serviceModule,
            repositoryModule,
            coreModule,
            localModule
        )
    }
}

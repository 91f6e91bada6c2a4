package app.di2

import app.common.NetworkChecker
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Sources the screens' view models read besides the repositories of [module].
 */
val repositoryModule = module {
    single { NetworkChecker(androidContext()) }
}

/*
 * Starts Koin with the given Context and loads, in order, AppModules.createModule(), the caller's
 * modules, and an inline module that provides session storage and a cache directory provider.
 */
package app.di2

import android.content.Context
import android.content.SharedPreferences
import app.storage.CacheDirProvider
import app.storage.DataBridge
import app.storage.SharedPrefsSessionStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

object KoinBootstrap {

    /**
     * Koin rejects a second startKoin while one is running, so call this once per process.
     */
    fun start(context: Context, vararg modules: Module) {
        startKoin {
            startApp(context, modules, this)
        }
    }

    private fun startApp(
        context: Context,
        modules: Array<out Module>,
        loader: KoinApplication,
    ) {
        loader.androidContext(context)

        val allModules = buildList {
            add(AppModules.createModule())
            addAll(modules)
            add(
                module {
                    single<DataBridge> {
                        // Needs a SharedPreferences definition from another module, resolved when
                        // DataBridge is first requested.
                        SharedPrefsSessionStore(get<SharedPreferences>(), context)
                    }

                    single {
                        CacheDirProvider(get<Context>())
                    }
                }
            )
        }

        loader.modules(*allModules.toTypedArray())
    }
}

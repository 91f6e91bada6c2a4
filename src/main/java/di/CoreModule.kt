package di

import app.di2.coreModule
import org.koin.core.module.Module

/**
 * The core definitions, as the Application hands them to Koin.
 */
object CoreModule {
    fun module(): Module = coreModule
}

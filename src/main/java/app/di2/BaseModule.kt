package app.di2

import org.koin.core.module.Module

/**
 * Configuration, JSON, the local Room database, the preferences store and SharedPreferences.
 */
val baseModule: Module = appModule()

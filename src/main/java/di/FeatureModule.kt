package di

import app.di2.featureModule
import org.koin.core.module.Module

/**
 * The shared Ktor client and its plugins, as the Application hands them to Koin.
 */
object FeatureModule {
    fun module(): Module = featureModule
}

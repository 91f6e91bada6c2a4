/*
 * Declares the app's Koin singletons: API base URL configuration built from the Android context, a
 * JSON instance, the local database, a preferences data store and default SharedPreferences.
 */
package app.di2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.api.BaseUrlConfig
import app.api.PropertiesApiConfig
import app.database.migrations.LocalDatabaseBuilder
import app.paths.createDataStore
import app.storage.JsonProvider
import com.zenvalio.shared.data.local.LocalDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// Builds a new module on every call.
fun appModule() = module {
    single<BaseUrlConfig>() {
        PropertiesApiConfig.ConfigFactory().create(androidContext())
    }

    single { JsonProvider.getJson() }

    // get() resolves the builder's parameter by its type from the loaded Koin definitions.
    single<LocalDatabase>() { LocalDatabaseBuilder.build(get()) }

    single {
        createPreferencesStore(get())
    }

    single<SharedPreferences>() {
        PreferenceManager.getDefaultSharedPreferences(androidContext())
    }
}

fun createJsonParser() = JsonProvider.getJson()

fun createPreferencesStore(context: Context) =
    createDataStore(
        producePath = { getPreferencesPath(context) }
    )

private fun getPreferencesPath(context: Context): String {
    val dir = context.filesDir
    // The file sits in the app's internal files directory, so each launch reopens the same store.
    return dir.resolve("fpl.preferences_pb").absolutePath
}

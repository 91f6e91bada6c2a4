package app.di2

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.api.BaseUrlConfig
import app.api.PropertiesApiConfig
import app.database.migrations.LocalDatabaseBuilder
import app.paths.PathFactory
import com.zenvalio.shared.data.local.LocalDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// Builds a new module on every call.
fun appModule() = module {
    single<BaseUrlConfig>() {
        PropertiesApiConfig.ConfigFactory().create(androidContext())
    }

    single { Cb.a_2.a() }

    single<LocalDatabase>() { LocalDatabaseBuilder.build(get()) }

    // get() supplies the Context; as a single, only one store per Koin container opens this file.
    single {
        createPreferencesStore(get())
    }

    single<SharedPreferences>() {
        PreferenceManager.getDefaultSharedPreferences(androidContext())
    }
}

fun createJsonParser() = Db.a_2.a()

fun createPreferencesStore(context: Context) =
    PathFactory.createDataStore(
        producePath = { getPreferencesPath(context) }
    )

/**
 * Kept in the app-private files directory, so clearing app data removes it.
 */
private fun getPreferencesPath(context: Context): String {
    val dir = context.filesDir
    return dir.resolve("fpl.preferences_pb").absolutePath
}

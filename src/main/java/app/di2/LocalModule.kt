package app.di2

import app.data.repository.createDatabase
import app.sharedsaved.SharedViewModelRegistry
import app.sharedsaved.SharedSavedDataRepository
import app.sharedsaved.SharedSavedDataRepositoryImpl
import app.sharedsaved.ViewModelSaver
import com.zenvalio.core.database.AppDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The store of the screens' saved arguments ("fp-local-android-database") and the registry of the
 * shared-args view models that are saved when the app goes to the background.
 */
val localModule = module {
    single { createDatabase(androidContext()) }

    single { get<AppDatabase>().getSharedSavedDao() }

    single<SharedSavedDataRepository> { SharedSavedDataRepositoryImpl(get()) }

    single { SharedViewModelRegistry() }

    single { ViewModelSaver(androidApplication(), get()) }
}

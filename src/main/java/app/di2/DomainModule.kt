/*
 * Declares Koin bindings for trip, geo search, network, footprint and download services, each
 * taking its constructor arguments from the graph through get() or factoryOf. Definitions made
 * with single are built on first lookup and shared afterwards, while factory and factoryOf ones
 * produce a new instance for every lookup.
 */
package app.di2

import app.api.PropertiesApiConfig
import app.apiclient.ApiClientHolder
import app.download.DownloadRepository
import app.downloader.Downloader
import app.geo.search.AutocompleteClient
import app.geo.search.CoordinateLookup
import app.geo.search.PlaceExplorer
import app.labelpoint.AccountGeoJsonUnpackerService
import app.network.ApiService
import app.trip.TripLoader
import footprint.LikeFootprintSender
import footprint.SeenFootprintSender
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module
import video.download.FileDownloaderService
import video.download.VideoDownloader

val domainModule = module {
    factory {
        TripLoader(get())
    }

    single {
        ApiService(get(), get())
    }

    single {
        PlaceExplorer(get())
    }

    single {
        // androidContext() only resolves if the Koin application was started with a Context, as
        // KoinBootstrap.start does.
        AutocompleteClient(get(), PropertiesApiConfig.autocompleteBase(androidContext()))
    }

    single {
        ApiClientHolder(get())
    }

    single {
        SeenFootprintSender(get())
    }

    single {
        LikeFootprintSender(get())
    }

    factoryOf(::CoordinateLookup)

    // Callers request FileDownloaderService and receive a fresh VideoDownloader, not the concrete
    // type.
    factory<FileDownloaderService> {
        VideoDownloader()
    }

    factoryOf(::DownloadRepository)

    factoryOf(::Downloader)

    single {
        AccountGeoJsonUnpackerService(get())
    }

    factoryOf(::Downloader)
}

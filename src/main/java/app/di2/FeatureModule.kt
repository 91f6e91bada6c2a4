package app.di2

import app.network2.NetworkLoggerPlugin
import app.network2.NetworkParamsPlugin
import app.network2.ResponseValidator
import app.network2.SeenByUserPlugin
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import video.download.createHttpClient

val featureModule = module {
    single {
        ResponseValidator()
    }

    single {
        NetworkLoggerPlugin()
    }

    // The client is built by createHttpClient with injected arguments and is resolvable as
    // HttpClient.
    singleOf(::createHttpClient) {
        bind<io.ktor.client.HttpClient>()
    }

    single {
        NetworkParamsPlugin()
    }

    single {
        SeenByUserPlugin()
    }
}

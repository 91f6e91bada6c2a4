package video.download

import app.api.BaseUrlConfig
import app.network2.NetworkLoggerPlugin
import app.network2.NetworkParamsPlugin
import app.network2.ResponseValidator
import app.network2.SeenByUserPlugin
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.defaultRequest

/**
 * Builds the app's shared Ktor client. Relative request paths such as "footprint/seen" resolve
 * against the base URL of [BaseUrlConfig]; the plugins add the common parameters and the pending
 * seens to each request and log it, and [ResponseValidator] turns error replies into ApiFailure.
 */
fun createHttpClient(
    baseUrlConfig: BaseUrlConfig,
    networkParamsPlugin: NetworkParamsPlugin,
    seenByUserPlugin: SeenByUserPlugin,
    networkLoggerPlugin: NetworkLoggerPlugin,
    responseValidator: ResponseValidator,
): HttpClient = HttpClient(OkHttp) {
    defaultRequest {
        // The trailing slash keeps a path on the base URL: relative paths resolve below it.
        url(baseUrlConfig.baseUrl.trimEnd('/') + "/")
    }
    networkParamsPlugin.configure(this)
    seenByUserPlugin.configure(this)
    networkLoggerPlugin.configure(this)
    HttpResponseValidator {
        validateResponse { responseValidator.intercept(it) }
    }
}

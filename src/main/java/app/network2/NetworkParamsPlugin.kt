/*
 * Adds a set of client parameters to requests of a Ktor client: OS level, device model and locale,
 * plus a manifest API key, the app version and an access token when each is present. onRequest
 * appends them as URL query parameters, and transformRequestBody also merges them into POST form
 * bodies. getParams rebuilds the map on each call, so values such as the token are read fresh for
 * each request.
 */
package app.network2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.storage.DataBridge
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.parameter
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.http.content.OutgoingContent
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NetworkParamsPlugin : KoinComponent {
    private val context: Context by inject()
    private val accessTokenProvider: DataBridge by inject()

    private fun installOnClient(config: ClientPluginBuilder<Unit>) {
        config.onRequest { request, _ ->
            val params = getParams()
            for ((key, value) in params) {
                request.parameter(key, value)
            }
        }

        config.transformRequestBody { request, content, _ ->
            val updatedContent = if (request.method.value.equals("POST", ignoreCase = true) && content is FormDataContent) {
                FormDataContent(buildRequest(content, getParams()))
            } else content as OutgoingContent

            updatedContent
        }
    }


    private fun getParams(): Map<String, String> {
        return collectParams()
    }

    private fun collectParams(): MutableMap<String, String> {
        val map = mutableMapOf(
            "os_version" to Build.VERSION.SDK_INT.toString(),
            "device_model" to Build.MODEL,
            "hl" to Locale.getDefault().toString()
        )

        // Add key from AndroidManifest meta-data
        var ai: ApplicationInfo = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
        (ai.metaData?.getString("zenvalio.app-api.key"))?.also { map.put("key", it) }

        // Add app_version from package
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName?.also { map.put("app_version", it) }

        // Add access_token
        accessTokenProvider.getAccessToken()?.also { map.put("access_token", it) }

        return map
    }

    private fun buildRequest(content: FormDataContent, params: Map<String, String>): Parameters {
        val updatedParams = ParametersBuilder().apply {
            // Existing form fields come first, and appending a key the form already holds keeps
            // both values, e.g. a form with hl=en gains a second hl entry.
            appendAll(content.formData)
            for ((key, value) in params) {
                append(key, value)
            }
        }.build()

        return updatedParams
    }

    fun configure(config: HttpClientConfig<*>) {
        config.install(
            createClientPlugin("NetworkParamsPlugin") {
                installOnClient(this)
            }
        )
    }
}

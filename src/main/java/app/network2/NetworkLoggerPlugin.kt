/*
 * Logs each call made by a Ktor client it is installed on: the URL and body of each request, then
 * the status code and the first 60 characters of each response body. configure installs these
 * hooks as a client plugin, so it is called while the client config is built.
 */
package app.network2

import app.logging.Logger
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.statement.bodyAsText
import org.koin.core.component.KoinComponent

class NetworkLoggerPlugin : KoinComponent {
    companion object {
        private fun installOnClient(config: ClientPluginBuilder<Unit>) {
            config.onRequest { request, content ->
                Logger.log("API Request: ${request.url}")
                // Form bodies print their parameter map; any other content prints its toString.
                Logger.log("API RequestContent: ${if (content is FormDataContent) content.formData.toString() else content.toString()}")

            }

            config.onResponse { response ->
                Logger.log("API Response Status: ${response.status.value}")
                Logger.log("API Response Content: ${response.bodyAsText().take(60)}")
            }
        }
    }

    fun configure(config: HttpClientConfig<*>) {
        config.install(
            createClientPlugin("NetworkLoggerPlugin") {
                installOnClient(this)
            }
        )
    }
}

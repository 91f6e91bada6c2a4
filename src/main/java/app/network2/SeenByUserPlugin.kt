/*
 * Appends a comma-joined list of stored seen items as a "seens" field to POST form bodies sent by
 * a Ktor client. readSeens throttles this with a timestamp shared by all instances through the
 * companion object: it returns nothing until at least 5000 ms have passed since seens were last
 * added, or since the class was loaded. Other bodies pass through unchanged.
 */
package app.network2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import app.storage.SeenListStore
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.forms.FormDataContent
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.http.content.OutgoingContent
import java.util.Calendar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SeenByUserPlugin : KoinComponent {
    private val contextLazy: Context by inject()
    private val context: Context
        get() = contextLazy

    private fun installOnClient(config: ClientPluginBuilder<Unit>) {
        config.transformRequestBody { request, content, _ ->
            val updatedContent = if (request.method.value.equals("POST", ignoreCase = true) && content is FormDataContent) {
                FormDataContent(buildContent(content))
            } else content as OutgoingContent

            updatedContent
        }
    }

    companion object {
        /**
         * Starts at class load time, so requests in the first 5 seconds after that get no seens.
         */
        private var lastCheckTime = Calendar.getInstance().timeInMillis
    }


    private fun readSeens() : Map<String, String>? {
        val currentTime = Calendar.getInstance().timeInMillis
        // E.g. with lastCheckTime at 10000 ms, a request at 14999 ms gets nothing, while one at
        // 15000 ms may add seens.
        if (currentTime - lastCheckTime < 5000) {
            return null
        }

        val ai: ApplicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

        val bundle: Bundle = ai.metaData
        if (bundle.isEmpty) return null

        val seens = SeenListStore.getSeen(context)
        if (seens.isNullOrEmpty()) return null

        // Reset only once seens are actually added; an early return leaves the window unchanged.
        lastCheckTime = Calendar.getInstance().timeInMillis
        bundle.putBoolean("com.zenvalio.app.EXTRA_SEENS_ADDED", true)
        return mapOf("seens" to TextUtils.join(",", seens))
    }

    private fun buildContent(content: FormDataContent) : Parameters {
        val params = content.formData

        val seenByUser = ParametersBuilder().apply {
            appendAll(params)
            // A null result from readSeens leaves the form fields as they are.
            readSeens()?.forEach { entry -> append(entry.key, entry.value) }
        }.build()


        return seenByUser
    }

    fun configure(config: HttpClientConfig<*>) {
        config.install(
            createClientPlugin("FootprintsSeenByUserPlugin") {
                installOnClient(this)
            }
        )
    }
}

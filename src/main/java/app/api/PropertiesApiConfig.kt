package app.api

import android.content.Context
import java.util.Properties

class PropertiesApiConfig(
    baseUrl: String
) : BaseUrlConfig(baseUrl) {

    class ConfigFactory() {
        fun create(context: Context): BaseUrlConfig {
            return PropertiesApiConfig(
                baseUrl = readApiBaseUrl(context)
            )
        }

        /**
         * Reads api_base_url from assets/config.properties; open throws IOException when that
         * asset file is absent. A JVM system property of the same name, when set, is taken
         * instead, so a run on the JVM can point the app at the server it started.
         */
        private fun readApiBaseUrl(context: Context): String {
            System.getProperty("api_base_url")?.let { return it }
            val inputStream =
                context.assets.open("config.properties")
            val properties = Properties()
            inputStream.use { properties.load(it) }
            return properties.getProperty("api_base_url")
        }
    }

    companion object {
        /**
         * The server's base URL without a trailing slash, for the clients that append absolute
         * paths to it (the form-POST client and the chunked upload).
         */
        @JvmStatic
        fun serverBase(context: Context): String =
            ConfigFactory().create(context).baseUrl.trimEnd('/')

        /**
         * The place autocomplete service's base URL, `autocomplete_base_url`, read as `api_base_url`
         * is: a JVM system property of that name first, then assets/config.properties.
         */
        @JvmStatic
        fun autocompleteBase(context: Context): String =
            System.getProperty("autocomplete_base_url")
                ?: Properties().apply { context.assets.open("config.properties").use { load(it) } }
                    .getProperty("autocomplete_base_url")
    }
}

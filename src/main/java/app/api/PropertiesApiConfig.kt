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
         * asset file is absent.
         */
        private fun readApiBaseUrl(context: Context): String {
            val inputStream =
                context.assets.open("config.properties")
            val properties = Properties()
            properties.load(inputStream)
            return properties.getProperty("api_base_url")
        }
    }
}

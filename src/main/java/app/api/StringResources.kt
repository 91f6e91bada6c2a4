package app.api

import android.content.Context

/**
 * Provides access to string resources in Business Layer of the app.
 */
object StringResources {

    /**
     * Must be set through init before resolveString is called.
     */
    lateinit var context: Context

    fun init(context: Context) {
        StringResources.context = context
    }

    fun resolveString(id: String): String {
        val resourceId = context.resources.getIdentifier(id, "string", context.packageName)

        // An unknown name falls back to the name itself instead of failing.
        if (resourceId == 0) {
            return id
        }

        return context.getString(resourceId)
    }
}

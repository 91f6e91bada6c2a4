package com.zenvalio.core.util

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment

/**
 * Connectivity checks of the screens. Each asks the ConnectivityManager whether an active network
 * is connected, the same test the API client makes before it sends a request.
 */
object NetworkUtils {

    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isOnline(context: Context): Boolean = isConnected(context)

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = isConnected(context)

    /**
     * A fragment that is not attached reports no connection.
     */
    @JvmStatic
    fun isNetworkConnected(fragment: Fragment): Boolean = fragment.isNetworkConnected()
}

fun isOnline(context: Context): Boolean = NetworkUtils.isOnline(context)

val Context.isConnectedToInternet: Boolean
    get() = NetworkUtils.isConnected(this)

val Context.isNetworkAvailable: Boolean
    get() = NetworkUtils.isNetworkAvailable(this)

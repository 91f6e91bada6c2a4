/*
 * Returns true only when the fragment is attached and not being removed, and its activity's active
 * network is connected or connecting; a NullPointerException thrown during the check also yields
 * false.
 */
package com.zenvalio.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.fragment.app.Fragment

fun Fragment.isNetworkConnected(): Boolean {
    return try {
        if (!isAdded || isDetached || isRemoving) return false
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        activeNetwork?.isConnectedOrConnecting == true
    } catch (e: NullPointerException) {
        false
    }
}

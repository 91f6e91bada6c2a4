/*
 * Reports whether the app holds either coarse or fine location permission, through a static check
 * on a Context.
 */
package app.permission

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

abstract class LocationPermissions {

   companion object {

      private fun Context.checkPermission(permission: String) =
         ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

      /**
       * True when at least one of the two is granted; coarse is checked first, and fine only if
       * coarse is denied.
       */
      fun hasLocationPermission(context: Context): Boolean =
         context.hasCoarseLocation() || context.hasFineLocation()

      private fun Context.hasCoarseLocation() =
         checkPermission(ACCESS_COARSE_LOCATION)

      private fun Context.hasFineLocation() =
         checkPermission(ACCESS_FINE_LOCATION)

   }

}

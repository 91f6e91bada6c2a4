/*
 * Holds camera operations and an animator built from the provider, plus two interpolators shared
 * by all instances.
 */
package app.transition

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat
import app.animation.CameraAnimationUtils
import app.map.MapCameraOps
import app.map.MapProvider

class TransitionFactory(
    mapDelegateProvider: MapProvider,
) {

    private val delegate: MapCameraOps = mapDelegateProvider.getCameraOps()
    private val animator = CameraAnimationUtils.createAnimator(
        mapDelegateProvider.getAnimationDelegate()
    )

    private companion object {
        // A cubic Bezier with control points (0.4, 0) and (0.4, 1) starts and ends slowly and
        // moves fastest midway.
        private val emphasizedInterpolator: Interpolator = PathInterpolatorCompat.create(
            0.4f, 0.0f, 0.4f, 1.0f
        )
        // With both control points on the diagonal, output equals input, which gives a constant
        // rate.
        private val linearInterpolator: Interpolator = PathInterpolatorCompat.create(0f, 0f, 1f, 1f)
    }
}

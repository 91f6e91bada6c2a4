/*
 * Builds a camera animator and camera operations from the provider and keeps them with the given
 * options. It also keeps a TransitionFactory, which by default builds its own animator and camera
 * operations from the same provider.
 */
package app.transition

import app.animation.CameraAnimationUtils
import app.map.MapCameraOps
import app.map.MapProvider
import app.options.TransitionOptions

class MapTransitionController(
    delegateProvider: MapProvider,
    private var options: TransitionOptions,
    private val transitionFactory: TransitionFactory = TransitionFactory(delegateProvider)
) : Polyline {

    private val animator = CameraAnimationUtils.createAnimator(
        delegateProvider.getAnimationDelegate()
    )

    private val delegate: MapCameraOps = delegateProvider.getCameraOps()
}

package app.tour

/**
 * The screen that hosts the tour slides: a slide's done button tells it the tour is over.
 */
interface TourCallback {
	fun onDone()
}

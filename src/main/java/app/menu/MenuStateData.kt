/*
 * Menu UI state; its single flag defaults to false.
 */
package app.menu

data class MenuStateData(
    val hasPlacesToolFragmentBeenOpened: Boolean = false,
)

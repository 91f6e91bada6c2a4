package footprint.navigation

/**
 * Tells the navigator what the footprint editor opens with.
 */
interface FootprintNavigator {
    /** The editor's arguments, or null when the editor should not open. */
    fun navigationData(): NewEditFootprintNavigationData?

    /** True when the footprint intro is due before the editor. */
    val isSkipped: Boolean
        get() = false
}

package app.ui.footprint

/**
 * A row of the editor's trip spinner: the divider placeholder at the top, then the trips.
 */
sealed class OptionItem {

    object Divider : OptionItem()

    data class TripOption(val value: TripSelection.TripOption) : OptionItem()
}

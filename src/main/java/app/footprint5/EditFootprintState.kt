/*
 * Each state wraps one data snapshot, and copyWith swaps the data but keeps the subtype.
 */
package app.footprint5

sealed class EditFootprintState(val data: NewEditFootprintStateData) {
    abstract fun copyWith(data: NewEditFootprintStateData): EditFootprintState
}

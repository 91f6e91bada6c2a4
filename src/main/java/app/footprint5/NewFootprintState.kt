/*
 * An EditFootprintState variant whose copyWith always returns another NewFootprintState.
 */
package app.footprint5

class NewFootprintState(data: NewEditFootprintStateData) : EditFootprintState(data) {
    override fun copyWith(data: NewEditFootprintStateData): EditFootprintState = NewFootprintState(data)
}

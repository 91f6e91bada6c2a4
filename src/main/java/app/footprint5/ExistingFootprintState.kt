/*
 * An EditFootprintState variant whose copyWith always returns another ExistingFootprintState.
 */
package app.footprint5

class ExistingFootprintState(data: NewEditFootprintStateData) : EditFootprintState(data) {
    override fun copyWith(data: NewEditFootprintStateData): EditFootprintState = ExistingFootprintState(data)
}

/*
 * Maps each of the three CloseButton values to the Variance constant of the same kind.
 */
package app.variance

import app.types.CloseButton

internal fun CloseButton.toKind(): Variance {
    val kind = when (this) {
        CloseButton.INVARIANT -> Variance.INV
        CloseButton.IN_VARIANCE -> Variance.IN
        CloseButton.OUT_VARIANCE -> Variance.OUT
    }
    return kind
}

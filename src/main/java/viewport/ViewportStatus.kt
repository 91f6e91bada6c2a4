/*
 * Sealed viewport states; Idle is the only one, with a readable toString.
 */
package viewport

internal sealed class ViewportStatus {
    object Idle : ViewportStatus() {
        override fun toString(): String = "ViewportStatus#Idle"
    }
}

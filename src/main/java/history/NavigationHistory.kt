package history

/**
 * The bottom-bar tabs in the order the user selected them, most recent last.
 */
class NavigationHistory {
    private val tabs = ArrayList<Int>()

    fun push(tabId: Int) {
        tabs.add(tabId)
    }

    /** Removes the most recent tab; does nothing when empty. */
    fun pop() {
        if (tabs.isNotEmpty()) tabs.removeAt(tabs.size - 1)
    }

    /** The most recent tab, or null when empty. */
    fun current(): Int? = tabs.lastOrNull()

    fun size(): Int = tabs.size

    fun isEmpty(): Boolean = tabs.isEmpty()
}

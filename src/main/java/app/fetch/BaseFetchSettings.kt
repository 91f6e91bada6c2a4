/*
 * Holds three fetch flags, all true by default: emit loading first, pre-show saved data, and fall
 * back to saved data on error.
 */
package app.fetch

data class BaseFetchSettings(
    val showSavedDataOnError: Boolean = true,
    val preShowOfflineResultIfPossible: Boolean = true,
    val isInitialLoadingEnabled:  Boolean = true,
) {
    override fun toString(): String {
        return "BaseFetchNetworkAndLocalSettings(showSavedDataOnError=$showSavedDataOnError, preShowOfflineResultIfPossible=$preShowOfflineResultIfPossible, isInitialLoadingEnabled=$isInitialLoadingEnabled)"
    }
}

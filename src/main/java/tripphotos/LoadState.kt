package tripphotos

/**
 * Where the trip photos screen stands: nothing loaded yet, a request running, photos shown, or
 * the last request failed.
 */
enum class LoadState {
    INITIAL,
    LOADING,
    LOADED,
    ERROR
}

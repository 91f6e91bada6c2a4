package app.fetch

import app.api.ApiFailure
import app.api.Resource
import app.network.ErrorMapper
import app.network.NetworkRunner
import kotlinx.coroutines.delay

abstract class NetworkAndLocalFetcher : Polyline() {

    private suspend fun handleError(
        e: Throwable,
        showSavedDataOnError: Boolean,
        offlineResult: Any?,
        cache: (suspend () -> Any?)?
    ): Resource<out Any?> {
        // Emit error state immediately
        mutableState.emit(ErrorMapper().map(e))

        // With the fallback off, the error resource just emitted is what gets returned.
        if (!showSavedDataOnError) return state.value

        // Collectors see the error first, then saved data 300 ms later.
        delay(300L)

        // Try to get cached data if no offline result is provided
        val dataToUse = offlineResult ?: cache?.invoke()

        dataToUse?.let {
            mutableState.emit(Resource.Success(it))
        }

        return state.value
    }

    /**
     * Emits loading, saved and fetched results; errors fall back to saved data as the settings allow.
     */
    suspend fun fetch(
        surprise: suspend () -> Result<Any?>,
        diaryWrite: suspend (Any?) -> Unit,
        cache: suspend () -> Any?,
        settings: BaseFetchSettings,
    ): Any? {
        // This cache read runs before NetworkRunner.run, so whatever it throws escapes the error
        // handler.
        val cached = if(settings.preShowOfflineResultIfPossible){
            cache()
        }else null
        return NetworkRunner().run({ e -> handleError(e, settings.showSavedDataOnError, cached, cache) }) {
            if (settings.isInitialLoadingEnabled) {
                mutableState.emit(Resource.Loading())
            }
            if(cached != null){
                mutableState.emit(Resource.Success(cached))
            }

            val result = surprise()

            if (result.isFailure || result.getOrNull() == null) {
                if (!result.isFailure) {
                    // A successful but null result counts as not found.
                    throw ApiFailure.NotFoundError
                }
                // The non-null assertion holds because only failures reach this line.
                return@run handleError(result.exceptionOrNull()!!, settings.showSavedDataOnError, cached, cache)
            } else {
                diaryWrite(result.getOrNull())

                // The data is re-read after writing, so the stored view is emitted. The raw result
                // is used only when the cache yields null.
                val allData = cache() ?: result.getOrNull()
                mutableState.emit(Resource.Success(allData))
                return@run state.value
            }
        }

    }

}

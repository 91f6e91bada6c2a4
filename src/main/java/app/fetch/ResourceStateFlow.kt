/*
 * Keeps a paged list resource in the inherited state flow by combining stored pages with network
 * results. fetchAndEmit passes the page from loadPage to fetchFromOfflineAndNetwork. That method
 * emits the stored page and then runs the inherited network fetch with a transform that saves each
 * fetched item and re-reads that page from storage. The private helpers turn Result values into
 * Resource emissions.
 */
package app.fetch

import app.api.Resource

abstract class ResourceStateFlow<T : Any>(
    initialStateFlowState: Resource<List<T>> = Resource.Empty(),
    initialPage: Int = 1,
) : BaseNetworkAndOfflineRepo<T>(
    initialStateFlowState = initialStateFlowState,
    initialPage = initialPage
) {

    /**
     * A failed result does not clear the list: it emits Loading that carries the data already held
     * in state.
     */
    private suspend fun emitFetched(result: Result<List<T>>) = when {
        result.isSuccess -> state.emit(Resource.Success(result.getOrNull()))
        else -> state.emit(Resource.Loading(state.value.data))
    }

    /**
     * The loader is called with currentPage, not a passed page, and any failure maps to Empty
     * rather than an error.
     */
    private suspend fun fetchFromNetwork(
        useCase: suspend (page: Int) -> Result<List<T>>
    ): Resource<List<T>> = useCase(currentPage).run {
        return when {
            isSuccess -> Resource.Success(getOrThrow())
            else -> Resource.Empty()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun emitIfNotEmpty(result: Result<List<T>>) = when {
        // A success holding an empty or null list emits nothing, so the state set earlier stays as
        // it was.
        result.isSuccess && (result.getOrNull() as List<Any>?)?.isNotEmpty() == true -> {
            state.emit(Resource.Success(result.getOrNull()))
        }
        else -> Unit
    }

    // Emits the offline result first, then fetches from the network; if that fails,
    // the offline result is emitted again when it holds a non-empty list.
    suspend fun fetchFromOfflineAndNetwork(
        page: Int = initialPage,
        offlineData: suspend (page: Int) -> Result<List<T>>,
        saveOfflineData: suspend (resource: T, page: Int) -> Unit,
        useCase: suspend (page: Int) -> Result<T>,
    ): Resource<List<T>> = offlineData(page).also { offlineResult ->
        emitFetched(offlineResult)
    }.let { offlineResult ->
        val baseResult = fetchFromNetwork(
            page = page,
            transform = { resource, newPage ->
                saveOfflineData(resource, newPage)
                fetchFromNetwork({ offlineData(newPage) })
            },
            fetch = useCase
        )
        when {
            baseResult.isSuccess -> Unit
            else -> emitIfNotEmpty(offlineResult)
        }
    }.run { state.value }


    /**
     * The page number comes from loadPage, and the final state value is what
     * fetchFromOfflineAndNetwork returns.
     */
    suspend fun fetchAndEmit(
        offlineData: suspend (page: Int) -> Result<List<T>>,
        saveOfflineData: suspend (resource: T, page: Int) -> Unit,
        useCase: suspend (page: Int) -> Result<T>,
    ) = loadPage {
        fetchFromOfflineAndNetwork(
            page = it,
            offlineData = offlineData,
            saveOfflineData = saveOfflineData,
            useCase = useCase,
        )
    }
}

/*
 * Keeps a list of items loaded from the network in the shared state flow, adding each fetched item
 * or page to what is already there. fetchFromNetwork and fetchListFromNetwork call a fetch lambda
 * and either store a failure mapped by ErrorMapper or store a Success built by a transform or by
 * appending. loadPage asks for the page after currentPage and moves the counter forward only on
 * success. reset puts the page counter and the state back to their constructor values.
 */
package app.fetch

import app.api.ApiFailure
import app.api.Resource
import app.network.ErrorMapper
import app.network.Logger
import app.network.NetworkRunner
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Base repository that loads single items or paginated lists from a network source
 * and publishes the accumulated result through [state].
 */
abstract class BaseNetworkAndOfflineRepo<T : Any>(
    private val initialStateFlowState: Resource<List<T>> = Resource.Empty(),
    protected val initialPage: Int = 1,
) {
    // Network state flow
    val state: MutableStateFlow<Resource<List<T>>> = MutableStateFlow(initialStateFlowState)

    /**
     * Only reset and loadPage change this value, so it shows the last page that loaded
     * successfully.
     */
    var currentPage: Int = initialPage
        private set

    open fun reset() {
        currentPage = initialPage
        state.value = initialStateFlowState
    }

    /**
     * Maps the throwable to a failure Resource, publishes it, logs it and returns that same value
     * to the caller.
     */
    protected suspend fun emitError(throwable: Throwable): Resource<List<T>> {
        val apiFailure = ErrorMapper().map(throwable)
        state.emit(apiFailure)
        Logger.logger.error("BaseNetworkAndOfflineRepo Error", throwable)
        return apiFailure
    }

    private suspend fun emitState(result: Resource<List<T>>): Resource<List<T>> {
        state.emit(result)
        return result
    }

    private fun appendItem(item: T): Resource<List<T>> {
        // Duplicates are removed with equals and the first one is kept, so adding b to [a, b]
        // leaves [a, b].
        val current = state.value.data?.toMutableList() ?: mutableListOf()
        current.add(item)

        return Resource.Success(current.distinct())
    }

    private fun appendItems(items: List<T>): Resource<List<T>> {
        val current = state.value.data?.toMutableList() ?: mutableListOf()
        current.addAll(items)

        return Resource.Success(current.distinct())
    }

    suspend fun fetchFromNetwork(
        page: Int = initialPage,
        transform: (suspend (T, Int) -> Resource<List<T>>?)? = null,
        fetch: suspend (page: Int) -> Result<T>
    ): Resource<List<T>> = NetworkRunner().run(::emitError) {
        val result = fetch(page)
        // A failed Result always holds an exception, so the !! cannot fail here.
        if(result.isFailure) emitError(result.exceptionOrNull()!!)
        else {
            val item = result.getOrNull() ?: throw ApiFailure.NotFoundError
            // If transform is null or returns null, the item is appended instead.
            val state = (transform?.invoke(item, page) ?: appendItem(item))
            emitState(state)
        }
    }

    suspend fun fetchListFromNetwork(
        page: Int = initialPage,
        transform: (suspend (List<T>, Int) -> Resource<List<T>>?)? = null,
        fetch: suspend (page: Int) -> Result<List<T>>
    ): Resource<List<T>> {

        // Asking for the first page clears the items loaded so far, so the new list replaces them.
        if(page == initialPage) reset()

        return NetworkRunner().run(::emitError) {
            val result = fetch(page)

            if(result.isFailure) emitError(result.exceptionOrNull()!!)
            else {
                val items = result.getOrNull() ?: throw ApiFailure.NotFoundError
                val state = (transform?.invoke(items, page) ?: appendItems(items))
                emitState(state)
            }
        }
    }

    // Loads the next page through fetchFromNetwork
    protected suspend fun fetchPages(
        fetch: suspend (page: Int) -> Result<T>
    ): Resource<List<T>> = loadPage { page -> fetchFromNetwork(page, fetch = fetch) }

    /**
     * Incremental loader used by pagination UIs:
     * - requests the page after currentPage
     * - updates currentPage only on successful page load
     */
    protected suspend fun loadPage(
        load: suspend (page: Int) -> Resource<List<T>>
    ): Resource<List<T>> {
        val nextPage = currentPage + 1
        val result = load(nextPage)
        // currentPage only moves forward if it still equals nextPage - 1, for example 1 becomes 2.
        // This stops a load that finished in the meantime from being counted twice.
        if (result is Resource.Success && currentPage == nextPage - 1) currentPage = nextPage
        return result
    }
}

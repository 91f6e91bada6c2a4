package app.fetch

import app.api.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the resource a fetcher publishes: the fetcher emits into mutableState, callers read and
 * collect state. It starts Empty.
 */
abstract class Polyline {
    protected val mutableState: MutableStateFlow<Resource<Any?>> = MutableStateFlow(Resource.Empty())

    val state: StateFlow<Resource<Any?>> = mutableState
}

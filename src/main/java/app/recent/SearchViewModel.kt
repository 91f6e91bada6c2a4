package app.recent

import app.liststate.ListStateViewModel

/**
 * Keeps the search screen's query and its last people and trips results, so a recreated view
 * shows them again at once.
 */
class SearchViewModel : ListStateViewModel() {
    var query: String? = null
    var userResults: ArrayList<*>? = null
    var tripResults: ArrayList<*>? = null
}

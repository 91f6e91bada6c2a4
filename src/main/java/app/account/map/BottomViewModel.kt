package app.account.map

import app.liststate.ListStateViewModel

/**
 * Keeps the scroll position of the profile's statistics section, scoped to the profile screen so
 * it survives the section being rebuilt.
 */
class BottomViewModel : ListStateViewModel()

package app.footprint.model2

import user.model.UserModel

/**
 * Concatenates users in page order, keeping duplicates across pages.
 */
fun List<FootprintSeenPageModel>.flattenUsers(): List<UserModel> {
    val result = mutableListOf<UserModel>()
    this.forEach { page ->
        result.addAll(page.users)
    }
    return result
}

/**
 * Returns true only if at least one page exists,
 * the last page’s userListCount matches the aggregated users size,
 * and the aggregated list is non-empty.
 *
 */
fun List<FootprintSeenPageModel>.hasCompleteUsers(): Boolean {
    val lastPage = this.lastOrNull() ?: return false
    // An empty list never counts as complete, even when the count is zero.
    return this.flattenUsers().size == lastPage.userListCount && this.flattenUsers().isNotEmpty()
}

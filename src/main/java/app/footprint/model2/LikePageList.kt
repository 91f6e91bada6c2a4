/*
 * Merges like pages into one list with one entry per userId, and compares its size with the last
 * page's usersCount.
 */
package app.footprint.model2

fun List<LikePageModel>.flattenUniqueUsers(): List<LikeModel> {
    val uniqueUsers = mutableListOf<LikeModel>()
    this.forEach { page ->
        uniqueUsers.addAll(page.users)
    }
    // distinctBy keeps the first like for each userId, in page order.
    return uniqueUsers
        .distinctBy { it.user.userId }
}

fun List<LikePageModel>.hasAllUniqueUsers(): Boolean {
    // An empty list or a null usersCount yields false.
    val lastPage = this.lastOrNull()
    return lastPage?.usersCount != null && lastPage.usersCount == this.flattenUniqueUsers().size
}

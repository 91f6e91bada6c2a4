/*
 * One page of likes with its update time and a nullable total usersCount.
 */
package app.footprint.model2

data class LikePageModel(
    val updatedOn: Long,
    val users: List<LikeModel>,
    val usersCount: Int?
)

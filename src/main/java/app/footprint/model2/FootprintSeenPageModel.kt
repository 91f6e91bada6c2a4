/*
 * One serializable page of seen users; hasCompleteUsers compares the last page's userListCount
 * with all pages' combined users.
 */
package app.footprint.model2

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import user.model.UserModel

@Serializable
data class FootprintSeenPageModel(
    val userListCount: Int,
    val userPrivateCount: Int,
    val updatedOn: LocalDateTime,
    val users: List<UserModel>
)

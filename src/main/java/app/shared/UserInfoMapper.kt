/*
 * Builds a new UserInfo from a UserModel by copying fields, turning follow states into integer
 * codes, and filling defaults where model values are missing; the account-owner flag is looked up
 * from DatabaseManager during mapping.
 */
package app.shared

import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.UserInfo
import user.model.FollowState
import user.model.UserModel

class UserInfoMapper {

    // Numeric follow-state codes as stored in UserInfo
    private fun FollowState.toFollowStatusCode(): Int = when (this) {
        // Example: PENDING yields 2; because this when has no else branch, any new FollowState
        // constant must be given a code before the code compiles.
        FollowState.FOLLOWING -> 1
        FollowState.PENDING -> 2
        FollowState.NOT_FOLLOWING -> 3
        FollowState.SELF_FOLLOWING -> 7
        FollowState.UNDEFINED -> 0
    }
    fun toUserInfo(from: UserModel): UserInfo {

        return UserInfo().apply {
            id = from.userId
            this@apply.email =  from.email
            this@apply.name =  from.name
            this@apply.profileUrl =  from.profileUrl
            // Null when userImage, sizes or ms is missing; the same holds for l on the next line.
            this@apply.pictureMsUrl =  from.userImage?.sizes?.ms?.url
            this@apply.pictureLUrl = from.userImage?.sizes?.l?.url
            // A missing state stores 0, the same code as UNDEFINED, so the two cannot be told
            // apart afterwards.
            followingState = from.followingState?.toFollowStatusCode() ?: 0
            followerState = from.followerState?.toFollowStatusCode() ?: 0
            followersTotal = from.followersTotal
            followingTotal = from.followingTotal
            // A missing country count becomes -1, unlike the follow states, which fall back to 0.
            countries = from.countryCount ?: -1
            statsTrips = from.statsTrips
            statsLikes = from.statsLikes
            statsBookmarks = from.statsBookmarks
            statsViews = from.statsViews
            statsFootprints = from.statsFootprints
            website = from.website
            homebase = from.homebase
            bio = from.bio
            tagline = from.tagline
            verified = from.isVerified
            // A missing premium flag is stored as true.
            premium = from.hasPremium ?: true
            muted = from.isMuted
            firstName = from.shortestName
            // Depends on which user DatabaseManager reports as logged in at the moment of mapping.
            accountOwner = DatabaseManager.getInstance().isLoggedUser(from.userId)
        }
    }
}

/*
 * Builds a UserModel from a UserResponse, copying most fields directly and converting the image,
 * both follow states and the country count on the way.
 */
package data.mapping

import app.user.model.UserResponse
import datamapping.TripDataMapper
import user.model.UserModel

class SourceTripToDomainMapper {
    /**
     * followingState is matched by its string value but followerState by numeric code after
     * toInt(); either gives UNDEFINED when nothing matches and stays null when absent.
     * countryCount goes through toIntOrNull, so "12" becomes 12 and "n/a" becomes null. firstName
     * is stored as shortestName.
     */
    fun mapToDomain(from: UserResponse) =
        UserModel(
            userId = from.userId,
            email = from.email,
            name = from.name,
            profileUrl = from.profileUrl,
            userImage = from.userImage?.let { TripDataMapper().map(it) },
            followingState = from.followingState?.let { state -> EnumLookup().fromValue(state) },
            followerState = from.followerState?.let { state -> EnumLookup().fromCode(state.toInt()) },
            followersTotal = from.followersTotal,
            followingTotal = from.followingTotal,
            countryCount = from.countryCount?.toIntOrNull(),
            statsTrips = from.statsTrips,
            statsLikes = from.statsLikes,
            statsBookmarks = from.statsBookmarks,
            statsViews = from.statsViews,
            statsFootprints = from.statsFootprints,
            website = from.website,
            homebase = from.homebase,
            bio = from.bio,
            tagline = from.tagline,
            isVerified = from.verified,
            hasPremium = from.premium,
            isMuted = from.muted,
            shortestName = from.firstName
        )
}

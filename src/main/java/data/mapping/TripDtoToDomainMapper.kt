/*
 * Rebuilds a UserModel from a stored UserEntity, converting the image through TripMapper and
 * turning both follow states back from numeric codes.
 */
package data.mapping

import datamapping.TripMapper
import entities.UserEntity
import user.model.UserModel

class TripDtoToDomainMapper {
    /**
     * Unlike SourceTripToDomainMapper, both follow states are matched by code here, matching the
     * codes TripDomainToDtoMapper writes. A code with no FollowState becomes UNDEFINED, and a null
     * one stays null.
     */
    fun mapToDomain(from: UserEntity) =
        UserModel(
            userId = from.userId,
            email = from.email,
            name = from.name,
            profileUrl = from.profileUrl,
            userImage = from.userImage?.let { TripMapper().map(it) },
            followingState = from.followingState?.let { state -> EnumLookup().fromCode(state.toInt()) },
            followerState = from.followerState?.let { state -> EnumLookup().fromCode(state.toInt()) },
            followersTotal = from.followersTotal,
            followingTotal = from.followingTotal,
            countryCount = from.countryCount,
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
            shortestName = from.shortestName
        )
}

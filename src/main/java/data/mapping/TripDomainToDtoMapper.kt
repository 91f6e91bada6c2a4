/*
 * Converts a UserModel into a UserEntity, the reverse direction of TripDtoToDomainMapper: the
 * image goes through TripDtoMapper and the flags take their entity names.
 */
package data.mapping

import datamapping.TripDtoMapper
import user.model.UserModel
import entities.UserEntity

class TripDomainToDtoMapper {
    /**
     * Follow states are stored as their numeric codes, so TripDtoToDomainMapper can read them back
     * with EnumLookup.fromCode; an UNDEFINED state is stored as UNDEFINED's own code, and null
     * stays null.
     */
    fun mapToDto(from: UserModel) =
        UserEntity(
            userId = from.userId,
            email = from.email,
            name = from.name,
            profileUrl = from.profileUrl,
            userImage = from.userImage?.let { TripDtoMapper().map(it) },
            followingState = from.followingState?.code,
            followerState = from.followerState?.code,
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
            verified = from.isVerified,
            premium = from.hasPremium,
            muted = from.isMuted,
            shortestName = from.shortestName
        )
}

/*
 * Groups a user-to-trip link row with a user entity and a trip entity.
 */
package app.data.entities

import entities.UserEntity
import trip.entity.TripEntity

data class UserToTripsFullEntity(
    val userMap: UserToTripsEntity,
    val user: UserEntity,
    val trip: TripEntity,
)

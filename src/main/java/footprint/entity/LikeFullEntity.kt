/*
 * Pairs a like with its user and, optionally, its footprint.
 */
package footprint.entity

import entities.UserEntity

data class LikeFullEntity(
    val like: LikeEntity,
    val user: UserEntity,
    val footprint: FootprintEntity? = null
)

package footprint.entity

import entities.UserEntity

/** Combines the seen data with the users that seen it */
data class FootprintSeenWithDetails (
    val seen: FootprintSeenMetaEntity,
    val users: List<UserEntity>
)

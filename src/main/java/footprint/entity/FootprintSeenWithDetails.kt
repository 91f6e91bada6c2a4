package footprint.entity

/** Combines the seen data with the users that seen it */
data class FootprintSeenWithDetails (
    val seen: FootprintSeenMetaEntity,
    val users: List<UserEntity>
)

package uuid

/**
 * The id generator the Koin graph shares (coreModule); ids are made by [randomUuid] and [nameUuid].
 */
class UuidGenerator

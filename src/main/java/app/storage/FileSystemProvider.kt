package app.storage

import okio.FileSystem

/**
 * The file system the app reads and writes its files through: the device's own.
 */
val fileSystem: FileSystem = FileSystem.SYSTEM

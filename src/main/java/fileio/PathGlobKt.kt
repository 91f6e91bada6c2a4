/*
 * Lists a directory's entries matching a glob, default "*", closing the stream.
 */
package fileio

import java.nio.file.Files
import java.nio.file.Path

fun Path.listEntries(glob: String = "*"): List<Path> =
    Files.newDirectoryStream(this, glob).use { it.toList() }

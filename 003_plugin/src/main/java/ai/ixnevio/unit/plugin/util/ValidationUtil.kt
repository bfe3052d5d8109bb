/*
 * Verifies a file by comparing its MD5 digest, Base64-encoded, with the text read from a separate
 * checksum file.
 */
package ai.ixnevio.unit.plugin.util

import okio.ByteString.Companion.toByteString

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Base64

// The checksum file holds the Base64-encoded MD5 digest of the checked file
fun validateFileMD5Checksum(filePath: String, checkSumFilePath: String): Boolean {
    val digest = MessageDigest.getInstance("MD5").digest(FileInputStream(File(filePath)).use { it.readAllBytes() })
    val encodedDigest = Base64.getEncoder().encodeToString(digest)
    val checkSum = FileInputStream(File(checkSumFilePath)).use { it.readAllBytes() }.toByteString().utf8()
    // The comparison is exact, so any trailing newline or whitespace in the checksum file makes
    // the check fail.
    return encodedDigest == checkSum
}

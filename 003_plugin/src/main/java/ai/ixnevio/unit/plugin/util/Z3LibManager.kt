/*
 * Fetches two native libraries, libz3 and libz3java, for the current OS into a local directory,
 * checks each against a downloaded MD5 checksum, and passes both absolute paths to a core facade
 * that loads them. For each library the file is tried first at a storage URL with retries, then
 * once at a second URL with common headers included. The checksum comes from a JSON metadata
 * response through the same two-URL path. Files already on disk are reused, but their checksum is
 * validated on every call. A mismatch deletes both files and throws.
 */
package ai.ixnevio.unit.plugin.util

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.IxnevioBundle.message
import ai.ixnevio.unit.plugin.http.HttpClient
import ai.ixnevio.unit.plugin.http.RequestHeaders
import ai.ixnevio.unit.plugin.proxy.ProxySettingsFactory
import ai.ixnevio.unit.plugin.urls.IxnevioConfigBundle
import ai.ixnevio.unit.plugin.util.Constants.Companion.RETRY_COUNT
import com.google.gson.JsonParser
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.net.HttpConfigurable
import java.io.File
import java.io.FileOutputStream
import java.nio.channels.Channels
import org.slf4j.LoggerFactory

object Z3LibManager {
    private val log = LoggerFactory.getLogger(Z3LibManager::class.java)
    /**
     * Returns true only for a successful response whose body was written to libPath. Any other
     * response, or any exception, is logged and yields false. The positional parameters match
     * downloadWithRetry's retryFunc, so both call sites can use this lambda.
     */
    private val downloadLibrary: (String, String, String, Boolean, RequestHeaders) -> Boolean =
        Function@{ libName: String, libPath: String, url: String, includeCommonHeaders: Boolean, additionalHeaders: RequestHeaders ->
            try {
                log.info("Download Library attempt: {}", libName)

                val response = buildHttpClient().sendGetRequest(url, includeCommonHeaders, additionalHeaders)
                if (response?.isSuccessful == true) {
                    // The stream is opened with append set to false, so a partial file left by an
                    // earlier attempt is truncated rather than extended.
                    File(libPath).createNewFile()
                    // Copies the body into the file in one transferFrom call starting at position
                    // 0. Closing the channel also closes the body stream.
                    Channels.newChannel(response.body!!.byteStream()).use { readableByteChannel ->
                        FileOutputStream(libPath, false).use { fileOutputStream ->
                            fileOutputStream.channel.transferFrom(readableByteChannel, 0, Long.MAX_VALUE)
                        }
                    }
                } else {
                    val errorMessage = IxnevioBundle.message(
                            "http_download_error",
                            libName,
                            response?.message ?: "Undefined download error"
                    )
                    log.error(errorMessage)
                    // Only the failure branch closes the body here. On success, the channel's use
                    // block closes it.
                    response?.body?.close()
                    return@Function false
                }
                true
            } catch (e: Exception) {
                // A fresh Throwable's first frame is the catch site inside this lambda, so the log
                // shows that location rather than where the exception was thrown.
                val stacktrace = Throwable().stackTrace
                log.error("${stacktrace[0].fileName} ${stacktrace[0].lineNumber} ERROR: ${e.message}", e)
                false
            }
        }

    /**
     * Expects a JSON object body with an md5Hash string and stores that string as the checksum
     * file. The response's HTTP status is not checked; only the presence of md5Hash decides
     * success.
     */
    private val downloadChecksum: (String, String, String, Boolean, RequestHeaders) -> Boolean =
        Function@{ libName: String, checksumPath: String, url: String, includeCommonHeaders: Boolean, additionalHeaders: RequestHeaders ->
            try {
                log.info("Download Library checksum attempt: {}", libName)
                val response = buildHttpClient().sendGetRequest(url, includeCommonHeaders, additionalHeaders)
                if (response != null) {
                    // A missing body is replaced by a JSON object without md5Hash, so it falls
                    // into the error branch instead of failing to parse. A non-object body makes
                    // asJsonObject throw, which the catch turns into false.
                    val bodyString = response.body?.string() ?: "{\"null\":\"null\"}"
                    val responseObject = JsonParser.parseString(bodyString).asJsonObject
                    if (responseObject["md5Hash"]?.asString != null) {
                        val encodedHash = responseObject["md5Hash"].asString
                        val checksumFile = File(checksumPath)
                        checksumFile.createNewFile()
                        FileOutputStream(checksumFile, false).use {
                            // Writes the hash string as it arrives, with no decoding;
                            // validateFileMD5Checksum later compares the file against this text.
                            it.write(encodedHash.toByteArray())
                        }
                    } else {
                        val errorMessage = IxnevioBundle.message(
                                "http_download_error",
                                libName, response.message
                        )
                        log.error(errorMessage)
                        return@Function false
                    }
                } else {
                    return@Function false
                }
                true
            } catch (e: Exception) {
                val stacktrace = Throwable().stackTrace
                log.error("${stacktrace[0].fileName} ${stacktrace[0].lineNumber} ERROR: ${e.message}", e)
                false
            }
        }

    /**
     * libz3java is requested only after libz3 produced a path. The checksum exception from
     * validateChecksum is not caught here and reaches the caller.
     */
    fun downloadZ3Libraries(): Boolean {
        val pathLibZ3 = downloadAndGetAbsolutePath("libz3")
        val pathLibZ3Java = pathLibZ3?.let { downloadAndGetAbsolutePath("libz3java") }
        return if (pathLibZ3 != null && pathLibZ3Java != null) {
            CoreFacadeFactory.getZ3ContextManagerFacade().loadLibraries(pathLibZ3, pathLibZ3Java)
        } else {
            false
        }
    }

    /**
     * Returns null when the library or its checksum can't be obtained. Example on Linux for
     * "libz3": the library goes to "<dir>/libz3.so" and the checksum to "<dir>/libz3.checksum".
     */
    fun downloadAndGetAbsolutePath(libName: String): String? {
        val libExtension = getLibExtension()
        val libFileName = libName + libExtension
        val libsPath = getRuntimeLibsDownloadDir()
        val fileLibsPath = File(libsPath)
        if (!fileLibsPath.exists()) {
            fileLibsPath.mkdirs()
        }
        val libAbsolutePath = "$libsPath/$libFileName"
        val checkSumPath = "$libsPath/$libName.checksum"
        val gcpUrl = getStorageDownloadURL(libName)
        val gcpMetadataUrl = getGcpMetadataURL(libName)
        val ixnevioUrl = getIxnevioUrl(libName)
        val ixnevioMetadataUrl = getIxnevioMetadataUrl(libName)

        // Give up when the library is missing and could not be downloaded
        if (checkIfLibraryExistsOrDownload(libAbsolutePath, libName, gcpUrl, ixnevioUrl)) return null

        // Give up when the checksum is missing and could not be downloaded
        if (checkIfChecksumExistsOrDownload(checkSumPath, libName, gcpMetadataUrl, ixnevioMetadataUrl)) return null

        // Validate checksum
        validateChecksum(libName, libAbsolutePath, checkSumPath)
        return libAbsolutePath
    }

    /**
     * On mismatch both files are deleted, so the next call downloads them again instead of reusing
     * a bad copy.
     */
    private fun validateChecksum(libName: String, libAbsolutePath: String, checkSumPath: String) {
        log.info("Validating checksum for library: {}", libName)
        if (!validateFileMD5Checksum(libAbsolutePath, checkSumPath)) {
            File(libAbsolutePath).delete()
            File(checkSumPath).delete()
            val errorMessage = IxnevioBundle.message("checksum_validation_error", libName)
            log.error(errorMessage)
            throw Exception(errorMessage)
        }
    }

    /**
     * Returns true when the checksum is missing and neither source delivered it, and false when it
     * exists or was downloaded. The caller gives up on true.
     */
    private fun checkIfChecksumExistsOrDownload(
            checkSumPath: String,
            libName: String,
            gcpMetadataUrl: String,
            ixnevioMetadataUrl: String
    ): Boolean {
        if (!File(checkSumPath).exists()) {
            log.info("Downloading library checkSum: {}", libName)
            val headers = downloadLibraryHeadersWithChecksum(libName)
            // The primary URL is tried with retries and without common headers. The fallback below
            // is a single attempt with common headers included.
            val isDownloaded = downloadWithRetry(
                    downloadChecksum,
                    libName,
                    checkSumPath,
                    gcpMetadataUrl,
                    false,
                    headers
            )
            if (!isDownloaded) {
                log.error("Checksum download failed from default location... falling back to http calls: {}", libName)
                val isDownloadedFromHttp = downloadChecksum(
                        libName,
                        checkSumPath,
                        ixnevioMetadataUrl,
                        true,
                        headers
                )
                if (!isDownloadedFromHttp) {
                    log.error("Download library failed from http: {}", libName)
                    return true
                }
            }
        } else {
            log.info("Checksum for {} already exists locally", libName)
        }
        return false
    }

    /**
     * Same contract as checkIfChecksumExistsOrDownload: true means the library is still missing
     * after both sources failed. A file that already exists counts as present whatever its
     * content, because checksum validation happens later.
     */
    private fun checkIfLibraryExistsOrDownload(
            libAbsolutePath: String,
            libName: String,
            gcpUrl: String,
            ixnevioUrl: String
    ): Boolean {
        if (!File(libAbsolutePath).exists()) {
            log.info("Downloading library: {}", libName)
            val headers = downloadLibraryHeaders(libName)
            val isDownloaded = downloadWithRetry(
                    downloadLibrary,
                    libName,
                    libAbsolutePath,
                    gcpUrl,
                    false,
                    headers
            )
            if (!isDownloaded) {
                log.error("Library download failed from default location... falling back to http calls: {}", libName)
                val isDownloadedFromHttp = downloadLibrary(
                        libName,
                        libAbsolutePath,
                        ixnevioUrl,
                        true,
                        headers
                )
                if (!isDownloadedFromHttp) {
                    log.error("Download library failed from http: {}", libName)
                    return true
                }
            }
        } else {
            log.info("File {} already exists locally", libName)
        }
        return false
    }

    /**
     * Copies the library headers and adds checksum=true, so the request carries the same OS, name
     * and arch values plus this marker.
     */
    private fun downloadLibraryHeadersWithChecksum(libName: String): RequestHeaders {
        val currentHeaders = downloadLibraryHeaders(libName)
        val headers = currentHeaders.headers.toMutableMap()
        headers["checksum"] = "true"
        return RequestHeaders(headers)
    }

    /**
     * The header keys are read from the message bundle. The arch entry is added only on macOS,
     * which mirrors the query string built by getIxnevioParameters.
     */
    private fun downloadLibraryHeaders(name: String): RequestHeaders {
        val headers = mutableMapOf<String, String>()
        headers[IxnevioBundle.message("z3_query_param_os")] = getOs()
        headers[IxnevioBundle.message("z3_query_param_name")] = name
        if (SystemInfo.isMac) {
            headers[IxnevioBundle.message("z3_query_param_arch")] = SystemInfo.OS_ARCH
        }
        return RequestHeaders(headers)
    }

    /**
     * retryCount is the total number of attempts, not extra retries. Example with retryCount 3:
     * success on the second try leaves currentCount at 1 and returns true, while three failures
     * leave it at 3 and return false. With retryCount 0 no attempt is made and the result is
     * false.
     */
    private fun downloadWithRetry(
            retryFunc: (String, String, String, Boolean, RequestHeaders) -> Boolean,
            filename: String,
            filePath: String,
            url: String,
            includeCommonHeaders: Boolean,
            requestHeaders: RequestHeaders,
            retryCount: Int = RETRY_COUNT
    ): Boolean {
        var currentCount = 0
        while (currentCount < retryCount && !retryFunc(filename, filePath, url, includeCommonHeaders, requestHeaders)) {
            currentCount++
        }
        // currentCount stays below retryCount only if the loop stopped because retryFunc returned
        // true.
        return currentCount < retryCount
    }

    private fun getIxnevioUrl(name: String): String {
        return IxnevioConfigBundle.getLink("Z3_DOWNLOAD_URL", "download") + getIxnevioParameters(name)
    }

    /**
     * Example on Linux for "libz3": "?<os key>=linux&<name key>=libz3". On macOS a third pair
     * carrying SystemInfo.OS_ARCH is appended.
     */
    private fun getIxnevioParameters(name: String): String {
        val os = getOs()
        val osParameter = "${message("z3_query_param_os")}=$os"
        val nameParameter = "${message("z3_query_param_name")}=$name"
        val arch = SystemInfo.OS_ARCH
        val macArchParameter = "${message("z3_query_param_arch")}=$arch"
        val commonUrl = "?$osParameter&$nameParameter"
        return if (SystemInfo.isMac) {
            "?$osParameter&$nameParameter&$macArchParameter"
        } else {
            commonUrl
        }
    }

    private fun getIxnevioMetadataUrl(name: String): String {
        return IxnevioConfigBundle.getLink("Z3_DOWNLOAD_URL", "checksum") + getIxnevioParameters(name)
    }

    /**
     * The object name is the encoded OS folder plus file name. Example on Linux:
     * "linux%2Flibz3.so".
     */
    private fun getStorageDownloadURL(libName: String): String {
        return IxnevioConfigBundle.getLink(
                "GCP_STORAGE_URL",
                message("z3_gcp_library_folder"),
                getObjectPath() + libName + getLibExtension()
        )
    }

    /**
     * Builds the same object name as getStorageDownloadURL, but under the metadata link key, so
     * the library and its checksum refer to the same object.
     */
    private fun getGcpMetadataURL(libName: String): String {
        return IxnevioConfigBundle.getLink(
                "GCP_METADATA_URL",
                message("z3_gcp_library_folder"),
                getObjectPath() + libName + getLibExtension()
        )
    }

    /**
     * An unrecognized OS yields an empty string, which then appears as an empty os value in both
     * headers and query parameters.
     */
    private fun getOs(): String {
        return if (SystemInfo.isWindows) {
            "win"
        } else if (SystemInfo.isMac) {
            "mac"
        } else if (SystemInfo.isLinux) {
            "linux"
        } else {
            ""
        }
    }

    /**
     * "%2F" is the URL-encoded "/", so the folder separators stay inside one path segment of the
     * storage link. On macOS the architecture adds a folder level, e.g. "mac%2F<arch>%2F".
     */
    private fun getObjectPath(): String {
        return if (SystemInfo.isWindows) {
            "win%2F"
        } else if (SystemInfo.isMac) {
            "mac%2F" + SystemInfo.OS_ARCH + "%2F"
        } else if (SystemInfo.isLinux) {
            "linux%2F"
        } else {
            ""
        }
    }

    /**
     * The extension is part of both the local file name and the remote object name, so both must
     * use this same value.
     */
    private fun getLibExtension(): String {
        return if (SystemInfo.isWindows) {
            ".dll"
        } else if (SystemInfo.isMac) {
            ".dylib"
        } else if (SystemInfo.isLinux) {
            ".so"
        } else {
            ""
        }
    }

    /**
     * A new client is built for each request, so proxy settings are read from the IDE's
     * HttpConfigurable at the time of each call.
     */
    private fun buildHttpClient(): HttpClient {
        return HttpClient(
                proxySettings = ProxySettingsFactory(HttpConfigurable.getInstance()).build()
        )
    }
}

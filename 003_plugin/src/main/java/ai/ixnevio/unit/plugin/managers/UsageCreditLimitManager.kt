/*
 * Keeps the plugin's usage credit balance, maximum, start time and expiry time in memory and
 * mirrors them to an encrypted file. The key passed to the encrypt and decrypt calls is the value
 * returned by generateMacAddressForLocalHost. On construction it reads the file if one exists, or
 * otherwise asks the server or falls back to a default allowance, and then writes the file back.
 * isActive rechecks the balance and, when it is used up or expired, reloads from the server and
 * saves again. consumeCredits only lowers the in-memory count, so the file shows that change after
 * the next save.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.common.http.InternetConnectionUtil
import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.unit.plugin.data.UsageCreditLimit
import ai.ixnevio.unit.plugin.util.getCreditLimitFilePath
import ai.ixnevio.unit.plugin.util.getIxnevioAuthDirWithEnvType

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.util.io.createDirectories

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import kotlin.math.ceil

import kotlinx.datetime.Clock

import org.slf4j.LoggerFactory

class UsageCreditLimitManager private constructor() {
    private val log = LoggerFactory.getLogger(UsageCreditLimitManager::class.java)
    private var credits: Long = 0
    /**
     * Readable from outside but set only by loadData.
     */
    var maxCredits: Long = 0
        private set
    private var startTime: Long = 0
    private var expiryTime: Long = 0
    /**
     * Default allowance granted when the server returns nothing and the local credits are used up
     * and expired.
     */
    private val CREDIT_USAGE_LIMIT: Long = 100
    /**
     * Added to the start time to compute the expiry of the default allowance.
     */
    private val EXPIRY_INTERVAL = 2629800000
    init {
        loadData(false)
        saveData()
    }

    /**
     * With refresh false the existing file wins. With refresh true the file is skipped and the
     * server is queried. Any exception is logged and leaves the fields as they were.
     */
    private fun loadData(refresh: Boolean) {
        try {
            val filePath: Path = Paths.get(getCreditLimitFilePath())
            if (!refresh && Files.exists(filePath)) {
                val content = Files.readString(filePath)
                val decryptedText =
                    CoreFacadeFactory.getCoreCommonFacade().decrypt(content, InternetConnectionUtil.generateMacAddressForLocalHost())
                // A null decrypt result throws here and is handled by the catch, which leaves the
                // values unchanged.
                val creditFileResponse = deserialize(decryptedText!!)
                if (creditFileResponse != null) {
                    credits = creditFileResponse.credits
                    maxCredits = creditFileResponse.maxCredits
                    startTime = creditFileResponse.startTime
                    expiryTime = creditFileResponse.expiryTime
                }
            } else {
                val creditStatus = UsageCreditHttpManager.getInstance().checkCreditStatus()
                if (creditStatus != null){
                    this.credits = creditStatus.credits
                    this.maxCredits = creditStatus.maxCredits
                    this.startTime = creditStatus.startTime
                    this.expiryTime = creditStatus.expiryTime
                }else if (credits <= 0 && expiryTime < Clock.System.now().toEpochMilliseconds()) {
                    // no server data and the local allowance is used up or expired: grant the default allowance
                    credits = CREDIT_USAGE_LIMIT
                    maxCredits = CREDIT_USAGE_LIMIT
                    startTime = Clock.System.now().toEpochMilliseconds()
                    expiryTime = startTime + EXPIRY_INTERVAL
                }
            }
        } catch (e: Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    /**
     * Creates the directory and file when they are missing, then overwrites the file with the
     * encrypted JSON of the current fields, stamped with the current time. A serialization failure
     * writes the encryption of "{}".
     */
    private fun saveData() {
        try {
            val tempDir = getIxnevioAuthDirWithEnvType()
            val path = Paths.get(tempDir)
            path.createDirectories()
            val filePath: Path = Paths.get(getCreditLimitFilePath())
            if (!Files.exists(filePath)) {
                Files.createFile(filePath)
            }
            val stringToSave = serializeJsonToString(
                UsageCreditLimit(
                    credits,
                    maxCredits,
                    startTime,
                    expiryTime,
                    Clock.System.now().toEpochMilliseconds()
                )
            )
            val encryptedText =
                CoreFacadeFactory.getCoreCommonFacade().encrypt(stringToSave, InternetConnectionUtil.generateMacAddressForLocalHost())
            Files.writeString(filePath, encryptedText)
        } catch (e: java.lang.Exception) {
            log.error("${Throwable().stackTrace[0].fileName} ${Throwable().stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    val isActive: Boolean
        get() = activeCredits() > 0

    /**
     * Credits 5 with an expiry in the future returns 5 without any I/O. A count of 0 or below, or
     * a past expiry, triggers a server refresh and a save before the possibly updated count is
     * returned. When the expiry equals the current millisecond, neither branch runs.
     */
    private fun activeCredits(): Long {
        val currentTimeInMillis = Clock.System.now().toEpochMilliseconds()
        if (credits > 0 && expiryTime > currentTimeInMillis) {
            return credits
        } else if (credits <= 0 || expiryTime < currentTimeInMillis) {
            loadData(true)
            saveData()
        }
        return credits
    }

    @Synchronized
    fun consumeCredits(creditsConsumed: Long) {
        // No lower bound is applied, so the count can go negative; isActive then reports false and
        // triggers a refresh.
        credits -= creditsConsumed
    }

    private fun deserialize(content: String): UsageCreditLimit? {
        try {
            return ObjectMapper().readValue(content, UsageCreditLimit::class.java)
        } catch (e: JsonProcessingException) {
            log.error("error while deserializing data from usage credit file {}", content, e)
            return null
        }
    }

    private fun serializeJsonToString(creditFile: UsageCreditLimit): String {
        try {
            return ObjectMapper().writeValueAsString(creditFile)
        } catch (e: JsonProcessingException) {
            log.error("error while serializing data to usage credit file {}", creditFile.toString(), e)
            return "{}"
        }
    }

    val currentCredits: Long get() {
        return credits
    }

    val remainingDaysTillRefresh: Double
        get() = ceil((expiryTime - startTime).toDouble() / (24 * 60 * 60 * 1000))

    companion object {
        // Created when the companion initializes, so the first access runs the load and save in
        // init.
        private var usageCreditLimitManager = UsageCreditLimitManager()

        @JvmStatic
        fun getInstance(): UsageCreditLimitManager {
            return usageCreditLimitManager
        }
    }
}

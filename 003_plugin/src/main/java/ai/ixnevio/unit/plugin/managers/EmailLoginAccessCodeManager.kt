/*
 * Keeps one email-login access code in memory and mirrors it to the file at getAccessCodeFilePath.
 * The shared instance reads that file when it is created. validateAndSetValue replaces the code
 * and writes it back at once, and delete clears both copies. load and save log their failures,
 * while delete lets them reach the caller.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.unit.plugin.util.getAccessCodeFilePath
import ai.ixnevio.unit.plugin.util.getIxnevioAuthDir
import com.intellij.util.io.createDirectories
import java.nio.file.Files
import java.nio.file.Paths
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EmailLoginAccessCodeManager: FileWriterManager() {

    private val log: Logger = LoggerFactory.getLogger(EmailLoginAccessCodeManager::class.java)

    private var accessCode: String = ""

    companion object {
        @JvmStatic
        fun getInstance(): EmailLoginAccessCodeManager {
            return accessCodeManager
        }

        private val accessCodeManager: EmailLoginAccessCodeManager = EmailLoginAccessCodeManager()
    }

    init {
        // The superclass constructor already calls load() before this class's fields are set, and
        // the accessCode initializer then resets the code to empty. This second call restores the
        // value from the file.
        load()
    }

    override fun get(): String {
        return accessCode
    }

    override fun load() {
        try{
            val filePath = Paths.get(getAccessCodeFilePath())
            if (Files.exists(filePath)){
                val content = Files.readString(filePath)
                // The whole file content is used as is, including any trailing newline.
                accessCode = (content)
            }
        }catch (e:Exception){
            val throwable = Throwable()
            LoggerFactory.getLogger(EmailLoginAccessCodeManager::class.java).error("${throwable.stackTrace[0].fileName} ${throwable.stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

    override  fun validateAndSetValue(value: String) {
        accessCode = value
        save()
    }

    /**
     * Clears the code in memory and removes the file; I/O errors propagate to the caller.
     */
    override fun delete() {
        accessCode = ""
        val filePath = Paths.get(getAccessCodeFilePath())
        if (Files.exists(filePath)) {
            Files.delete(filePath)
        }
    }

    override fun save(){
        try{
            // An empty code is never written, so setting an empty value leaves an existing file
            // unchanged.
            if(accessCode.isNotEmpty()){
                val tempDir = getIxnevioAuthDir()
                Paths.get(tempDir).createDirectories()
                val filePath = Paths.get(getAccessCodeFilePath())
                if (!Files.exists(filePath)) {
                    Files.createFile(filePath)
                }
                Files.writeString(filePath, accessCode)
            }else{
                log.info("Access code is not present.")
            }
        }catch (e:Exception){
            val throwable = Throwable()
            log.error("${throwable.stackTrace[0].fileName} ${throwable.stackTrace[0].lineNumber} ERROR: ${e.message}")
        }
    }

}

/*
 * Keeps a directory of per-class YAML input parameter files in step with the IDE's virtual file
 * system. Construction creates the directory and resolves its VirtualFile, then subscribes to VFS
 * changes so that registered IxnevioDirectoryChangeListeners hear, on the event dispatch thread,
 * when the directory disappears. A save finds or creates the class's file, writes it through the
 * core YAML serializer, then reloads. A load first recreates the directory and returns null if the
 * file is missing or reading throws IOException. Every file path comes from
 * inputParametersFileName, which getDirectory recomputes on each call.
 */
package ai.ixnevio.unit.plugin.base

import ai.ixnevio.core.CoreFacadeFactory
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters
import ai.ixnevio.unit.plugin.error.runtime.CatchError
import ai.ixnevio.unit.plugin.models.FullQualifiedClassNameInfo
import ai.ixnevio.unit.plugin.util.getProjectBasePath

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.messages.MessageBusConnection

import java.io.File
import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Owns the folder of per-class input parameter YAML files. Without directoryPath it uses
 * ".ixnevio" under the project base path.
 */
class IxnevioDirectory(
    private val project: Project, private val directoryPath: String? = null,
    private val isIntegrationTest: Boolean = false
    ) {

    private val log: Logger = LoggerFactory.getLogger(IxnevioDirectory::class.java)

    /**
     * Set by createAndLoadDirectory and compared with event files by the bus listener; it is
     * replaced whenever the previous instance is null or no longer valid.
     */
    var virtualFile: VirtualFile? = null
    private val directoryListeners = mutableListOf<IxnevioDirectoryChangeListener>()
    private val connection: MessageBusConnection = project.messageBus.connect()

    init {
        // Runs before subscribing, so the listener already has a resolved directory to compare
        // events against.
        this.createAndLoadDirectory()
        connection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: List<VFileEvent>) {
                if(virtualFile == null){
                    return
                }
                val relevantEvents = events.filter { virtualFile != null && it.file == virtualFile }
                // Events for files inside the directory carry the child file and do not match.
                // Only an event on the directory itself, after which it no longer exists, counts
                // as exclusion.
                if(relevantEvents.isNotEmpty() && !virtualFile!!.exists()){
                    CatchError.callWithCatch {
                        // invokeLater defers the listener calls to the event dispatch thread,
                        // after this VFS callback has returned.
                        ApplicationManager.getApplication().invokeLater {
                            directoryListeners.forEach {
                                it.directoryExcluded()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun createAndLoadDirectory(){
        val ixnevioDirectory = getDirectory()
        if (!ixnevioDirectory.exists()) {
            ixnevioDirectory.mkdirs()
        }
        // Re-resolves only when needed, for example after the directory was deleted and then
        // recreated by mkdirs above. The !! throws if the local file system still cannot find it.
        if(virtualFile == null || !virtualFile!!.isValid){
            virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(ixnevioDirectory)!!
        }
    }

    fun addChangeListener(listener: IxnevioDirectoryChangeListener){
        directoryListeners.add(listener)
    }

    fun saveInputParameters(
        fullQualifiedClassNameInfo: FullQualifiedClassNameInfo,
        newInputParameters: TestInputParameters
    ) {
        saveInputParametersToFile(fullQualifiedClassNameInfo, newInputParameters)
    }

    private fun saveInputParametersToFile(
        fullQualifiedClassNameInfo: FullQualifiedClassNameInfo,
        inputParameters: TestInputParameters
    ) {
        // A null lookup result means that neither the directory nor the file exists yet, and
        // createInputParameters makes both.
        val yamlSerializer = CoreFacadeFactory.getCoreCommonFacade().getYamlSerializer()
        var inputParametersFile: File? = getInputParametersFile(fullQualifiedClassNameInfo)
        if (inputParametersFile == null) {
            inputParametersFile = createInputParameters(fullQualifiedClassNameInfo)
        }
        yamlSerializer.serializeToFile(inputParameters, inputParametersFile)
        // The reloaded value is discarded. The call still re-runs createAndLoadDirectory, which
        // refreshes virtualFile.
        loadTestInputParameters(fullQualifiedClassNameInfo)
    }

    fun loadTestInputParameters(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo ): TestInputParameters? {
        // Recreates the directory first, so a load after the folder was deleted still works and
        // then finds no file.
        this.createAndLoadDirectory()
        var inputParameters: TestInputParameters? = null
        val inputParametersFile = getInputParametersFile(fullQualifiedClassNameInfo)
        try {
            if (inputParametersFile != null) {
                val yamlSerializer = CoreFacadeFactory.getCoreCommonFacade().getYamlSerializer()
                inputParameters =
                    yamlSerializer.deserializeFromFile(inputParametersFile, TestInputParameters::class.java, false)
            }
        } catch (ioException: IOException) {
            // An IOException gives the same null as a missing file, so callers cannot tell the two
            // cases apart.
            return null
        }
        return inputParameters
    }

    private fun getDirectory(): File {
        if(directoryPath != null){
            return File(directoryPath)
        }
        // Used only when no explicit directoryPath was given.
        val baseDirectory = File(getProjectBasePath(project))
        // Base path "/work/app" gives "/work/app/.ixnevio".
        return File(baseDirectory.absolutePath + "/.ixnevio/")
    }

    private fun createInputParameters(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo): File {
        try {
            val newInputParameterFile = File(inputParametersFileName(fullQualifiedClassNameInfo))
            val parentDirectory = newInputParameterFile.parentFile
            // Checks the new file's grandparent. With package "pkg", that is the .ixnevio
            // directory itself, so a regular file named .ixnevio in its place raises IOException
            // before mkdirs is tried.
            if (parentDirectory.parentFile.exists() && parentDirectory.parentFile.isFile) {
                throw IOException("Make sure there is not .ixnevio file on root directory")
            }
            if (!parentDirectory.exists()) {
                parentDirectory.mkdirs()
            }
            // createNewFile leaves an existing file untouched, so the serializer afterwards
            // overwrites its contents.
            newInputParameterFile.createNewFile()
            return newInputParameterFile
        } catch (ioException: IOException) {
            // Logged and rethrown, so the failure still reaches the caller of saveInputParameters.
            log.error("Fail to create input parameters for class " + fullQualifiedClassNameInfo.fullName())
            throw ioException
        }
    }

    /**
     * Returns a File only when both the directory and the class's file exist on disk. In every
     * other case it returns null.
     */
    fun getInputParametersFile(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo): File? {
        if (getDirectory().exists()) {
            val inputParametersFile = File(inputParametersFileName(fullQualifiedClassNameInfo))
            if (inputParametersFile.exists()) {
                return inputParametersFile
            }
        }
        return null
    }

    fun existsInputParameterFile(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo) : Boolean {
        if (getDirectory().exists()) {
            val inputParametersFile = File(inputParametersFileName(fullQualifiedClassNameInfo))
            return inputParametersFile.exists()
        }
        return false
    }

    /**
     * A missing directory or file makes this a no-op, and the boolean result of delete is ignored.
     */
    fun deleteInputParametersFile(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo) {
        try {
            if (getDirectory().exists()) {
                val inputParametersFile = File(inputParametersFileName(fullQualifiedClassNameInfo))
                if (inputParametersFile.exists()) {
                    inputParametersFile.delete()
                }
            }
        } catch (ioException: IOException) {
            log.error("Fail to delete input parameters for class " + fullQualifiedClassNameInfo.fullName())
            throw ioException
        }
    }

    /**
     * With directory "/work/app/.ixnevio", package "pkg" and simple name "Foo", this gives
     * "/work/app/.ixnevio/pkg/FooInputParameters.yaml". In integration-test mode the name becomes
     * "FooITInputParameters.yaml", and a null package drops the "pkg/" segment.
     */
    fun inputParametersFileName(fullQualifiedClassNameInfo: FullQualifiedClassNameInfo): String {
        return getDirectory()
            .toString() + "/" + (if (fullQualifiedClassNameInfo.packageName != null) fullQualifiedClassNameInfo.packageName + "/" else "") + fullQualifiedClassNameInfo.simpleName + (if (isIntegrationTest)  "IT" else "") + "InputParameters.yaml"
    }

    /**
     * Stops deletion notices; files on disk and virtualFile are left as they are.
     */
    fun close(){
        connection.disconnect()
        directoryListeners.clear()
    }
}

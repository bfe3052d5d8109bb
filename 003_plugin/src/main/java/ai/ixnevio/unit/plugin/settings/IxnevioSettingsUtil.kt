/*
 * Reads and writes the plugin's per-project settings.json and mock_preferences.json, which live in
 * the .ixnevio folder under the project base path. saveSettingsFile and loadSettings move
 * IxnevioSettings between IxnevioConfigurationState and JSON using Gson, while the mock
 * preferences use Jackson. loadIxnevioSettings reads both files and pushes them into the core's
 * IxnevioSettingsProvider singleton. resetIsBatchGenerationCall clears the batch flag that
 * loadIxnevioSettings set. A missing or unreadable mock file is replaced on disk by a default
 * config.
 */
package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.core.common.exception.IxnevioIOException
import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.LinesOfCodeWeightConfig
import ai.ixnevio.core.settings.MockPreferences
import ai.ixnevio.core.settings.MockPreferencesConfig
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.IxnevioSettings
import ai.ixnevio.core.settings.IxnevioSettingsProvider
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.core.settings.WeightChoice

import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import com.intellij.openapi.project.Project

import java.io.File
import java.io.FileNotFoundException
import java.io.PrintWriter

import org.slf4j.LoggerFactory

object IxnevioSettingsUtil {
	private val log = LoggerFactory.getLogger(IxnevioSettingsUtil::class.java)

	fun saveSettingsFile(state: IxnevioConfigurationState, project: Project) {
		val file = getSettingsFile(project)
		val gsonPretty = GsonBuilder().setPrettyPrinting().create()

		// The state holds the library and weight names as plain values, and each getBy lookup
		// turns one into an enum constant. The !! throws if a lookup returns null, which happens
		// before anything is written.
		val jsonStr = gsonPretty.toJson(
			IxnevioSettings(
				state.testDirectory,
				state.testDirectoryOverrideStatus,
				TestLibrary.getByLibrary(state.unitTestLibrary)!!,
				MockingLibrary.getByLibrary(state.mockingLibrary)!!,
				AssertionLibrary.getByLibrary(state.assertionLibrary)!!,
				state.autoComplete,
				state.useLLM,
				state.testFileName,
				state.testFileNameOverrideStatus,
				WeightChoice.getByChoice(state.weightChoice)!!,
				state.weightConfig
			)
		)

		// Creates .ixnevio first so that PrintWriter can open the file; in a new project the
		// folder does not exist yet and the open would fail with FileNotFoundException.
		if (!file.parentFile.exists()) file.parentFile.mkdirs()
		try {
			PrintWriter(file).use { out ->
				out.print(jsonStr)
				out.flush()
			}
		} catch (e: FileNotFoundException) {
			// Wraps the error so that callers deal with one plugin exception type when the file
			// cannot be opened.
			throw IxnevioIOException(e)
		}
	}

	// this function is meant to load the current ixnevio settings and register it to the core
	fun loadIxnevioSettings(project: Project, isBatchGenerationMode: Boolean = false) {
		val ixnevioSettings = loadSettings(project)

		val settingsProvider = IxnevioSettingsProvider.getInstance()
		// Reading the mock config can also create or rewrite mock_preferences.json, so this call
		// may write to disk.
		val mockConfig = loadMockPreferencesConfig(project)

		settingsProvider?.setSettings(ixnevioSettings)
		settingsProvider?.setIsPluginCall(true)
		settingsProvider?.setIsBatchGenerationCall(isBatchGenerationMode)
		// MockPreferences takes the two lists from the config in this order: the classes and
		// packages not to mock, then those to mock.
		settingsProvider?.setMockPreferences(MockPreferences(mockConfig.getClassesAndPackagesNotToMock(), mockConfig.getClassesAndPackagesToMock()))
	}

	fun resetIsBatchGenerationCall() {
		IxnevioSettingsProvider.getInstance().setIsBatchGenerationCall(false)
	}

	fun loadSettings(project: Project): IxnevioSettings {
		val file = getSettingsFile(project)
		return if (file.exists()) {
            val deserializer = SettingsDeserializer()
            // Registers LinesOfCodeWeightConfig as the config class for the LinesOfCode weight
            // choice, so the deserializer can build weightConfig as that type.
            deserializer.registerWeightChoice(WeightChoice.LinesOfCode.choice, LinesOfCodeWeightConfig::class.java)
            val gson = GsonBuilder().registerTypeAdapter(IxnevioSettings::class.java, deserializer).create()

			file.bufferedReader().use { it.readText() }
				.let { gson.fromJson(it, IxnevioSettings::class.java)!! }
		} else {
			// A missing file means defaults. Nothing is written here, so the file first appears on
			// the first save.
			IxnevioSettings()
		}
	}

	private fun getPathSettings(project :Project):String{
		val baseDirectory = project.basePath?.let { File(it) }
		// Keeps the trailing slash so callers can append a bare file name; for example, a base
		// path of /work/app gives /work/app/.ixnevio/.
		return "${baseDirectory?.absolutePath}/.ixnevio/"
	}


	private fun getSettingsFile(project: Project): File {
		return File("${getPathSettings(project)}settings.json")
	}

	private fun loadMockPreferencesConfig(project: Project): MockPreferencesConfig {
		val mockFile = getMockPreferencesConfigFile(project)
		return if (mockFile.exists()) {
			getMockPreferencesConfigFromFile(mockFile)
		} else {
			saveDefaultMockConfig(mockFile)
		}
	}

	private fun getMockPreferencesConfigFromFile(file: File): MockPreferencesConfig {
		return try {
			val mockPreferencesConfig = ObjectMapper().readValue(file, MockPreferencesConfig::class.java)!!
			// Writes back what was just read, so the file is rewritten in the indented layout
			// after each load.
			saveMockPreferencesConfigFile(mockPreferencesConfig, file)
			mockPreferencesConfig
		} catch (e: Exception) {
			log.info("Could not deserialize ${file.name}. Restoring default configuration.")
			saveDefaultMockConfig(file)
		}
	}

	private fun saveDefaultMockConfig(file: File): MockPreferencesConfig {
		val mockPreferencesConfig = MockPreferencesConfig()
		saveMockPreferencesConfigFile(mockPreferencesConfig, file)
		return mockPreferencesConfig
	}

	private fun saveMockPreferencesConfigFile(mockPreferencesConfig: MockPreferencesConfig, file: File) {
		try {
			val ixnevioDirectory = file.parentFile
			// If .ixnevio is a plain file, nothing is written. The caller still gets the in-memory
			// config.
			if (ixnevioDirectory.exists() && ixnevioDirectory.isFile) {
				log.error("Make sure there is not .ixnevio file on root directory")
				return
			}

			if (!ixnevioDirectory.exists()) ixnevioDirectory.mkdirs()
			val mapper = ObjectMapper()
			mapper.enable(SerializationFeature.INDENT_OUTPUT)
			val prettyPrinter = DefaultPrettyPrinter()
			// Puts each array element on its own line; INDENT_OUTPUT alone keeps array elements on
			// one line.
			prettyPrinter.indentArraysWith(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE)
			val jsonString = mapper.writer(prettyPrinter).writeValueAsString(mockPreferencesConfig)

			PrintWriter(file).use { out ->
				out.print(jsonString)
				out.flush()
			}
		} catch (e: FileNotFoundException) {
			throw IxnevioIOException(e)
		}
	}

	private fun getMockPreferencesConfigFile(project: Project): File {
		return File("${getPathSettings(project)}mock_preferences.json")
	}

}

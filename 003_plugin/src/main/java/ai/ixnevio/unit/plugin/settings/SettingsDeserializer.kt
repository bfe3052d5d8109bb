/*
 * Builds an IxnevioSettings from a settings JSON object for Gson, reading each field by key and
 * using a fixed default whenever the key or the whole object is missing. Plain values are read
 * directly from the JsonObject. Enum values and the weight config go through a private Gson
 * instance. The concrete WeightConfig class is looked up in a registry by the weight choice's
 * `choice` string, so registerWeightChoice must be called for a choice before JSON using that
 * choice is deserialized.
 */
package ai.ixnevio.unit.plugin.settings

import ai.ixnevio.core.settings.AssertionLibrary
import ai.ixnevio.core.settings.LinesOfCodeWeightConfig
import ai.ixnevio.core.settings.MockingLibrary
import ai.ixnevio.core.settings.IxnevioSettings
import ai.ixnevio.core.settings.TestLibrary
import ai.ixnevio.core.settings.WeightChoice
import ai.ixnevio.core.settings.WeightConfig
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Deserialize the IxnevioSettings to Handle Different Weight Config for Each Weight Choice
 */
class SettingsDeserializer : JsonDeserializer<IxnevioSettings> {
    private var gson: Gson? = Gson()
    /**
     * Maps a weight choice's `choice` string to the class its weightConfig JSON is parsed into; it
     * starts empty and is filled only by registerWeightChoice.
     */
    private var weightChoiceRegistry: MutableMap<String, Class<out WeightConfig>>? = mutableMapOf()

    /**
     * Register a New Weight Choice
     */
    fun registerWeightChoice(weightChoice: String, configType: Class<out WeightConfig>) {
        // Registering the same weightChoice again replaces the earlier class.
        weightChoiceRegistry?.put(weightChoice, configType)
    }

    /**
     * Deserialize the JSON to a valid IxnevioSettings Object, falling back to defaults for missing values
     * @param json Settings JSON
     * @param typeOfT Type of Settings
     * @param context Serialization Context
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): IxnevioSettings {
        // When json is null, jsonObject is null and every value below falls back to its default.
        val jsonObject: JsonObject? = json?.asJsonObject
        val testDirectory: String =
            jsonObject?.get("testDirectory")?.asString ?: "src/test/java/"
        val testDirectoryOverrideStatus: Boolean =
            jsonObject?.get("testDirectoryOverrideStatus")?.asBoolean ?: false

        // Gson's fromJson returns null for a null JsonElement, so a missing key makes the elvis
        // supply the default; the next two lines work the same way.
        val unitTestLibrary: TestLibrary = gson?.fromJson(jsonObject?.get("unitTestLibrary"), TestLibrary::class.java) ?: TestLibrary.JUNIT5
        val mockingLibrary: MockingLibrary = gson?.fromJson(jsonObject?.get("mockingLibrary"), MockingLibrary::class.java) ?: MockingLibrary.MOCKITO
        val assertionLibrary: AssertionLibrary = gson?.fromJson(jsonObject?.get("assertionLibrary"), AssertionLibrary::class.java) ?: AssertionLibrary.HAMCREST
        // This value is read from the key "setAutoComplete", not "autoComplete".
        val autoComplete: Boolean = jsonObject?.get("setAutoComplete")?.asBoolean ?: false
        val useLLM: Boolean = jsonObject?.get("useLLM")?.asBoolean ?: true
        val fileNamePattern: String = jsonObject?.get("fileNamePattern")?.asString ?: "{sourceClassName}IxnevioGeneratedTest.java"
        val fileNameOverrideStatus: Boolean = jsonObject?.get("fileNamePatternOverrideStatus")?.asBoolean ?: false

        // This choice decides which registered class the weightConfig JSON is parsed into.
        val weightChoiceEnum: WeightChoice = gson?.fromJson(jsonObject?.get("weightChoice"), WeightChoice::class.java) ?: WeightChoice.LinesOfCode
        // Example: if "weightChoice" is LinesOfCode and its `choice` string is registered to
        // LinesOfCodeWeightConfig, the "weightConfig" object is parsed into that class; if the
        // "weightConfig" key is missing, fromJson gets null and the elvis yields
        // LinesOfCodeWeightConfig(20, 50).
        val weightConfig: WeightConfig = try {
            gson?.fromJson(
                jsonObject?.get("weightConfig")?.asJsonObject,
                weightChoiceRegistry?.get(weightChoiceEnum.choice)
            ) ?: LinesOfCodeWeightConfig(20, 50)
        } catch (e: Exception) {
            // Any exception while parsing, such as "weightConfig" not being a JSON object, gives
            // the same default as a missing value.
            LinesOfCodeWeightConfig(20, 50)
        }

        // Arguments are positional, so this order must match the IxnevioSettings constructor.
        return IxnevioSettings(
            testDirectory,
            testDirectoryOverrideStatus,
            unitTestLibrary,
            mockingLibrary,
            assertionLibrary,
            autoComplete,
            useLLM,
            fileNamePattern,
            fileNameOverrideStatus,
            weightChoiceEnum,
            weightConfig
        )
    }
}

/*
 * Parses a string leniently with Gson into a JSON object; asJsonObject throws if the root is not
 * an object.
 */
package ai.ixnevio.unit.plugin.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import java.io.StringReader

internal fun String.parseResponseJson(): JsonObject {
    val jsonReader = JsonReader(StringReader(this))
    jsonReader.isLenient = true
    return JsonParser.parseReader(jsonReader).asJsonObject
}

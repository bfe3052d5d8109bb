/*
 * Checks that every key written as a string literal in a bundle look-up under src/main/java exists
 * in the matching properties resource. literalKeys collects these keys from the Kotlin sources
 * with one regex per call name, and bundle loads each properties file from the test classpath. The
 * test lists each key found in the code but missing from its file. For example, a call
 * IxnevioBundle.message("static_field") must match a static_field entry; keys passed in as
 * variables are not seen.
 */
package ai.ixnevio.unit.plugin

import java.io.File
import java.util.Properties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BundleKeysTest {

    private fun bundle(path: String) = Properties().apply { load(BundleKeysTest::class.java.getResourceAsStream(path)) }

    /** Literal keys passed to a look-up, over every plugin source file. */
    private fun literalKeys(call: String, file: String = ""): Set<String> = File("src/main/java").walk()
        .filter { it.extension == "kt" && it.name.endsWith(file) }
        .flatMap { Regex(Regex.escape(call) + """\(\s*"([A-Za-z0-9_.]+)"""").findAll(it.readText()).map { match -> match.groupValues[1] } }
        .toSet()

    @Test
    fun everyLiteralKeyTheCodeLooksUpIsInItsBundle() {
        // getMessage is scanned only in files whose names end with TelemetryConfigBundle.kt;
        // missing keys from that file carry no path prefix.
        val missing = listOf(
            "IxnevioBundle.message" to "/messages/ixnevio-bundle.properties",
            "IxnevioUrlsBundle.getDocLink" to "/urls/ixnevio-urls-bundle.properties",
            "IxnevioConfigBundle.getLink" to "/urls/local/config.properties",
        ).flatMap { (call, path) -> (literalKeys(call) - bundle(path).stringPropertyNames()).map { "$path: $it" } } +
            (literalKeys("getMessage", "TelemetryConfigBundle.kt") - bundle("/telemetry/local/config.properties").stringPropertyNames())
        // Comparing with an empty list prints every missing key when the test fails.
        assertEquals(emptyList<String>(), missing)
    }
}

/*
 * Checks that each class registered in the plugin's two XML descriptors loads and has the type the
 * IDE requires for its element. The `kinds` map gives, for each tag name, the attribute that holds
 * the class name and the supertype that class must have. The test parses both descriptor resources
 * and walks their elements, skipping tags the map lacks. For each remaining element it loads the
 * named class and checks that it can be assigned to the required type. It also checks that a
 * toolWindow id equals ID, then counts the collected names, so adding or dropping a registration
 * without updating the expected total fails.
 */
package ai.ixnevio.unit.plugin

import ai.ixnevio.unit.plugin.ui.toolwindow.batch.ID
import com.google.idea.blaze.base.sync.SimpleSyncListener
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.fileEditor.impl.DefaultPlatformFileEditorProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider
import javax.xml.parsers.DocumentBuilderFactory
import org.jetbrains.ide.HttpRequestHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.w3c.dom.Element

class PluginXmlTest {

    /** The attribute naming the class, and the type the host needs it to be, per element. */
    private val kinds = mapOf(
        "postStartupActivity" to ("implementation" to StartupActivity::class.java),
        "applicationService" to ("serviceImplementation" to Any::class.java),
        "projectService" to ("serviceImplementation" to Any::class.java),
        "projectConfigurable" to ("instance" to Configurable::class.java),
        "fileEditorProvider" to ("implementation" to DefaultPlatformFileEditorProvider::class.java),
        "toolWindow" to ("factoryClass" to ToolWindowFactory::class.java),
        "codeInsight.lineMarkerProvider" to ("implementationClass" to LineMarkerProvider::class.java),
        "refactoring.elementListenerProvider" to ("implementation" to RefactoringElementListenerProvider::class.java),
        "httpRequestHandler" to ("implementation" to HttpRequestHandler::class.java),
        "SimpleSyncListener" to ("implementation" to SimpleSyncListener::class.java),
        "action" to ("class" to AnAction::class.java),
        "group" to ("class" to ActionGroup::class.java),
    )

    @Test
    fun everyRegisteredClassIsOfTheKindItsElementNeeds() {
        // A missing resource makes getResourceAsStream return null, and `!!` then fails the test;
        // flatMap joins the names found in both descriptors into one list.
        val checked = listOf("META-INF/plugin.xml", "META-INF/ixnevio-bazel.xml").flatMap { resource ->
            val stream = javaClass.classLoader.getResourceAsStream(resource)!!
            // A default DocumentBuilderFactory is not namespace aware, so tagName is the name
            // exactly as written in the XML.
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
            // The "*" pattern returns every element at any depth in document order, so actions
            // nested inside groups are checked as well.
            val elements = document.getElementsByTagName("*")
            (0 until elements.length).map { elements.item(it) as Element }.mapNotNull { element ->
                val (attribute, kind) = kinds[element.tagName] ?: return@mapNotNull null
                // The tool window must be registered under the same id the code uses in ID, or it
                // could not be found by that id.
                if (element.tagName == "toolWindow") assertEquals(ID, element.getAttribute("id"))
                // An unknown class name makes Class.forName throw ClassNotFoundException, which
                // fails the test.
                val type = Class.forName(element.getAttribute(attribute))
                assertTrue(kind.isAssignableFrom(type), "${element.tagName}: $type is not a ${kind.name}")
                type.name
            }
        }
        // checked is a list, not a set, so a class registered twice counts twice toward the 22.
        assertEquals(22, checked.size)
    }
}

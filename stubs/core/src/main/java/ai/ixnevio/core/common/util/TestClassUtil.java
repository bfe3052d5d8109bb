// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate;
import ai.ixnevio.core.settings.IxnevioSettingsProvider;
import java.io.File;

/**
 * Test-class naming from the file-name pattern in the settings (default {sourceClassName}IxnevioGeneratedTest.java).
 * Integration (Spring MVC) tests end in IntegrationTest instead of Test, so both kinds can live side by side.
 */
public final class TestClassUtil {
    private TestClassUtil() {}

    private static String testClassSimpleName(String sourceClassSimpleName, UnitTestLibraryTemplate template) {
        String pattern = IxnevioSettingsProvider.getInstance().getSettings().getFileNamePattern();
        if (pattern == null || !pattern.contains("{sourceClassName}")) pattern = "{sourceClassName}IxnevioGeneratedTest.java";
        String name = pattern.replace("{sourceClassName}", sourceClassSimpleName);
        if (name.endsWith(".java")) name = name.substring(0, name.length() - ".java".length());
        if (template != null && template.isSpringMvc()) name = (name.endsWith("Test") ? name.substring(0, name.length() - 4) : name) + "IntegrationTest";
        return name;
    }

    /** The test file of a class (its simple name) in a directory. */
    public static File getTestFile(String sourceClassSimpleName, String directory, UnitTestLibraryTemplate template) {
        return new File(directory, testClassSimpleName(ClassUtil.extractClassName(sourceClassSimpleName), template) + ".java");
    }

    /** The qualified name of the test class of a class (its qualified name). */
    public static String getTestClassFromTemplateSuffix(UnitTestLibraryTemplate template, String sourceClassName) {
        String packageName = ClassUtil.extractPackageName(sourceClassName);
        String simple = testClassSimpleName(ClassUtil.extractClassName(sourceClassName), template);
        return packageName == null ? simple : packageName + "." + simple;
    }
}

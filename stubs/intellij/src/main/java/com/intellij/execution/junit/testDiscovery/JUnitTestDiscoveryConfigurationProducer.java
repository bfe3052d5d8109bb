// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.junit.testDiscovery;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.junit.JUnitConfiguration;
import com.intellij.execution.testDiscovery.TestDiscoveryConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.ClassUtil;
import java.util.LinkedHashSet;
import java.util.Set;

/** JUnit 5 and JUnit 4 test methods (by annotation), and JUnit 3 ones (public void testX() of a TestCase). */
public class JUnitTestDiscoveryConfigurationProducer extends TestDiscoveryConfigurationProducer {
  private static final Set<String> TEST_ANNOTATIONS = Set.of("org.junit.Test", "org.junit.jupiter.api.Test",
    "org.junit.jupiter.params.ParameterizedTest", "org.junit.jupiter.api.RepeatedTest", "org.junit.jupiter.api.TestFactory",
    "org.junit.jupiter.api.TestTemplate");

  @SafeVarargs
  @Override public final boolean isApplicable(Location<PsiMethod>... locations) {
    for (Location<PsiMethod> l : locations) if (!isTest(l.getPsiElement())) return false;
    return locations.length > 0;
  }

  /**
   * Only annotations written directly on the method count here, whereas the platform also accepts
   * JUnit 5 methods whose annotation is itself annotated with a test annotation.
   */
  private static boolean isTest(PsiMethod m) {
    if (m == null || m.isConstructor()) return false;
    for (PsiAnnotation a : m.getAnnotations()) if (TEST_ANNOTATIONS.contains(a.getQualifiedName())) return true;
    PsiClass c = m.getContainingClass();
    if (c == null || !m.getName().startsWith("test") || !m.hasModifierProperty(PsiModifier.PUBLIC) || m.getParameterList().getParametersCount() > 0) return false;
    PsiClass testCase = com.intellij.psi.JavaPsiFacade.getInstance(c.getProject()).findClass("junit.framework.TestCase", GlobalSearchScope.allScope(c.getProject()));
    return testCase != null && c.isInheritor(testCase, true);
  }

  @Override public RunProfile createProfile(Location<PsiMethod>[] testMethods, Module module, ConfigurationContext context, String configurationName) {
    JUnitConfiguration c = new JUnitConfiguration(configurationName, module != null ? module.getProject() : context.getProject());
    LinkedHashSet<String> patterns = new LinkedHashSet<>();
    for (Location<PsiMethod> l : testMethods) {
      PsiMethod m = l.getPsiElement();
      patterns.add(ClassUtil.getJVMClassName(m.getContainingClass()) + "," + m.getName());
    }
    c.getPersistentData().setPatterns(patterns);
    return c;
  }
}

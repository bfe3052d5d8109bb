// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.module.Module;
import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import standin.intellij.host.Layout;

/** A module is linked to Maven when its folder has pom.xml, to Gradle with build.gradle(.kts), to Blaze with WORKSPACE/MODULE.bazel while the Bazel plugin is present. */
public class ExternalSystemApiUtil {
  public static boolean isExternalSystemAwareModule(ProjectSystemId systemId, Module module) {
    return systemId.getId().equalsIgnoreCase(system(Layout.base(module)));
  }

  /** Maven: groupId:artifactId:version of the pom; Gradle: the module name; else null. */
  public static String getExternalProjectId(Module module) {
    File base = Layout.base(module);
    String s = system(base);
    if ("Maven".equals(s)) {
      try {
        Element pom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(base, "pom.xml")).getDocumentElement();
        Element parent = child(pom, "parent");
        String g = text(pom, "groupId"), v = text(pom, "version");
        if (g == null && parent != null) g = text(parent, "groupId");
        if (v == null && parent != null) v = text(parent, "version");
        return g + ":" + text(pom, "artifactId") + ":" + v;
      } catch (Exception e) {
        return module.getName();
      }
    }
    return s != null ? module.getName() : null;
  }

  private static String system(File base) {
    if (new File(base, "pom.xml").exists()) return "Maven";
    if (new File(base, "build.gradle").exists() || new File(base, "build.gradle.kts").exists()) return "GRADLE";
    if ((new File(base, "WORKSPACE").exists() || new File(base, "MODULE.bazel").exists()) && PluginId.findId("com.google.idea.bazel.ijwb") != null) return "Blaze";
    return null;
  }

  private static Element child(Element e, String tag) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return (Element) n;
    return null;
  }

  private static String text(Element e, String tag) {
    Element c = child(e, tag);
    return c == null ? null : c.getTextContent().trim();
  }
}

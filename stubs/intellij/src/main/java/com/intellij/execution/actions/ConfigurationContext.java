// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The place a run configuration is made from. */
public class ConfigurationContext {
  private final PsiElement element;

  public ConfigurationContext(PsiElement element) { this.element = element; }

  public PsiElement getPsiLocation() { return element; }
  public Location<PsiElement> getLocation() { return new PsiLocation<>(element); }
  public Project getProject() { return element.getProject(); }
  public Module getModule() { return ModuleUtilCore.findModuleForPsiElement(element); }
}

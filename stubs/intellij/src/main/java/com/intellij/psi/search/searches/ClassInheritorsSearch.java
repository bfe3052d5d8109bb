// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import standin.intellij.java.JClass;
import standin.intellij.java.ProjectPsi;

/** Inheritors among the project's source classes (library classes are not indexed). */
public class ClassInheritorsSearch {
  public static Query<PsiClass> search(SearchParameters p) {
    return () -> {
      List<PsiClass> out = new ArrayList<>();
      // Unlike IntelliJ, a scope that is not a GlobalSearchScope is replaced by the whole project
      // scope.
      GlobalSearchScope scope = p.scope instanceof GlobalSearchScope g ? g : GlobalSearchScope.projectScope(p.aClass.getProject());
      for (JClass c : ProjectPsi.of(p.aClass.getProject()).classes(scope.includesMain(), scope.includesTests())) {
        if (!p.includeAnonymous && c.getName() == null) continue;
        if (c.getQualifiedName() != null && !p.nameCondition.test(c.getQualifiedName())) continue;
        if (c.isInheritor(p.aClass, p.checkDeep)) out.add(c);
      }
      return out;
    };
  }

  public static class SearchParameters {
    final PsiClass aClass;
    final SearchScope scope;
    /**
     * checkInheritance is ignored here, unlike IntelliJ.
     */
    final boolean checkDeep, checkInheritance, includeAnonymous;
    final Predicate<? super String> nameCondition;

    public SearchParameters(PsiClass aClass, SearchScope scope, boolean checkDeep, boolean checkInheritance,
                            boolean includeAnonymous, Predicate<? super String> nameCondition) {
      this.aClass = aClass; this.scope = scope; this.checkDeep = checkDeep; this.checkInheritance = checkInheritance;
      this.includeAnonymous = includeAnonymous; this.nameCondition = nameCondition;
    }
  }
}

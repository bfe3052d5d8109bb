/*
 * Lets a searchable text field offer concrete classes that inherit from a reference class, found
 * through the IDE's Java PSI index. init must run before anything else because every method
 * reports through the stored callback, and initialSearch must run before search() because it sets
 * baseClass. A search adds any suggested classes, then runs an inheritor query on an IO coroutine
 * and finishes on the UI thread. Each candidate is kept only if its name matches the current text,
 * it is instantiable and its enclosing classes are reachable. Suggested classes are listed before
 * the rest.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.StringUtils
import ai.ixnevio.unit.plugin.ui.component.input.searchable.LimitExceeded
import ai.ixnevio.unit.plugin.ui.component.input.searchable.NoItemFound
import ai.ixnevio.unit.plugin.ui.component.input.searchable.Option
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SearchableBehavior
import ai.ixnevio.unit.plugin.ui.component.input.searchable.SearchableTextFieldCallback
import ai.ixnevio.unit.plugin.ui.component.label.SPBoldLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPCommentLabel
import ai.ixnevio.unit.plugin.ui.component.label.SPLabel

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch

import java.awt.FlowLayout
import java.util.Locale

import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.ListCellRenderer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * isFactoryPanel skips the constructor-visibility check in isValidClass. suggestValues are class
 * names looked up again on every search and marked as suggested.
 */
class InheritanceSearchableBehavior(
  val project: Project,
  private val referenceClass: String,
  private val isFactoryPanel: Boolean = false,
  private val suggestValues: List<String> = emptyList()
) : SearchableBehavior {

  /**
   * Set by initialSearch and read by search(); calling search() first throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var baseClass: PsiClass
  private lateinit var searchableTextFieldCallback: SearchableTextFieldCallback

  override fun init(callback: SearchableTextFieldCallback) {
    searchableTextFieldCallback = callback
  }

  override fun initialSearch(initialText: String?) {
    val initialClass = initialText?.let { searchClass(it) }
    val loadedClass = searchClass(referenceClass)

    // When the initial text names an inheritor of the reference class, only that class is offered.
    // In that case no inheritor search runs until a later search. A reference class that
    // cannot be found throws here.
    baseClass = loadedClass!!
    // The second argument asks for a deep check, so an inheritor at any depth of the hierarchy
    // qualifies.
    if (initialClass != null && initialClass.isInheritor(loadedClass, true)) {
      checkClassIsValidAndAddToOptions(initialClass)
      return
    }
    checkClassIsValidAndAddToOptions(loadedClass!!)
    baseClass = loadedClass
    search()
  }

  /**
   * Caps both the number of items added to the list and the number of inheritors taken from each
   * query.
   */
  override fun maxItems() = 100

  override fun itemRenderer() = ListCellRenderer<Option> { rList, option, index, isSelected, _ ->
    val contentPanel = JPanel(FlowLayout(FlowLayout.LEFT, 10, 0)).apply {
      // A negative index gets no left inset; list rows are indented by 10 pixels.
      border = BorderFactory.createEmptyBorder(0, if (index < 0) 0 else 10, 0, 10)

      when (option) {
        is SuggestedInheritanceClass -> {
          add(SPBoldLabel(option.className))
          add(SPCommentLabel(StringUtils.cut(option.packageName, 40)))
        }

        is InheritanceClass -> {
          add(SPLabel(option.className))
          add(SPCommentLabel(StringUtils.cut(option.packageName, 40)))
        }

        is LimitExceeded -> {
          add(SPCommentLabel("Limit ${maxItems()} reached, please refine your search"))
        }

        is NoItemFound -> {
          add(SPCommentLabel("No item found, please refine your search"))
        }
      }

      if (isSelected) {
        background = rList.selectionBackground
        foreground = rList.selectionForeground
      } else {
        background = rList.background
        foreground = rList.foreground
      }
    }
    contentPanel
  }

  override fun search(showPopupOnFinish: Boolean) {
    search(baseClass, showPopupOnFinish = showPopupOnFinish)
  }

  override fun sort(items: List<Option>): List<Option> {
    // Items are ordered by orderText inside each group, and the suggested group always comes
    // first.
    val comparator = compareBy<Option> { it.orderText() }
    val suggestedItems = items.filterIsInstance<SuggestedInheritanceClass>().sortedWith(comparator)
    val nonSuggestedItems = items.filter { it !is SuggestedInheritanceClass }.sortedWith(comparator)
    return suggestedItems + nonSuggestedItems
  }

  /**
   * Looks in every scope, libraries included, and returns null when no class has that name.
   */
  private fun searchClass(className: String): PsiClass? {
    return JavaPsiFacade
      .getInstance(project)
      .findClass(ClassUtil.changeInnerClassMark(className), GlobalSearchScope.everythingScope(project))
  }

  private fun isValidPsiClass(baseClass: PsiClass, callback: (PsiClass) -> Unit) {
    ApplicationManager.getApplication().runReadAction {
      val nameMatches = currentTextMatchesClassName(baseClass.qualifiedName)
      val isValid = isValidClass(baseClass)
      val parentClasses = mutableListOf<PsiClass>()
      var currentClass: PsiClass? = baseClass
      // Walks outward through enclosing classes only; the loop stops at the first parent that is
      // not a class, such as a file or a method.
      while (currentClass?.parent is PsiClass) {
        val parent = currentClass.parent as PsiClass
        parentClasses.add(parent)
        currentClass = parent
      }
      // A top-level class has an empty parentClasses list, so the enclosing-class check passes
      // trivially.
      if (nameMatches && isValid && parentClassesAreNotPrivate(baseClass, parentClasses))
        callback.invoke(baseClass)
    }
  }

  // Each enclosing class must be reachable: either non-private (when the class has no constructors)
  // or offering at least one non-private constructor.
  private fun parentClassesAreNotPrivate(candidate: PsiClass, parentClasses: MutableList<PsiClass>) =
    parentClasses.all { parentClass ->
      val modifierList = parentClass.modifierList
      if (modifierList != null && !modifierList.hasExplicitModifier("private") && candidate.constructors.isEmpty())
        return@all true
      parentClass.constructors.any {
        !it.modifierList.hasExplicitModifier("private")
      }
    }

  private fun isValidClass(baseClass: PsiClass): Boolean {
    val modifierList = baseClass.modifierList

    // Interfaces, and classes whose modifier list is missing, are rejected outright.
    if (baseClass.isInterface || modifierList == null)
      return false

    if (modifierList.hasExplicitModifier("abstract")) return false
    if (modifierList.hasExplicitModifier("private")) return false
    // When no constructor is declared, the class keeps its implicit one and passes. Otherwise at
    // least one constructor must not be explicitly private.
    if (!isFactoryPanel) {
      val constructors = baseClass.constructors
      if (constructors.isNotEmpty()) {
        return constructors.any { !it.modifierList.hasExplicitModifier("private") }
      }
    }
    return true
  }

  private fun checkClassIsValidAndAddToOptions(baseClass: PsiClass, suggested: Boolean = false) {
    isValidPsiClass(baseClass) {
      addClassToOptions(baseClass, suggested)
    }
  }

  private fun addClassToOptions(newClass: PsiClass, suggested: Boolean) {
    ApplicationManager.getApplication().runReadAction {
      val qualifiedName = newClass.qualifiedName
      // Only classes in Java files are added, but adjustSize still runs either way.
      if (qualifiedName != null && newClass.containingFile is PsiJavaFile) {
        val packageName = (newClass.containingFile as PsiJavaFile).packageName
        // For example, with qualified name com.a.Outer.Inner and package com.a, the displayed name
        // becomes Outer.Inner.
        val name = qualifiedName.removePrefix("$packageName.")

        val inheritanceClass = if (suggested) SuggestedInheritanceClass(name, packageName) else InheritanceClass(name, packageName)
        val listOfClasses = searchableTextFieldCallback.currentItems()
        // Duplicates are skipped by the option's equality, so repeated passes and suggestions do
        // not list a class twice.
        if (listOfClasses.contains(inheritanceClass).not() && listOfClasses.size < maxItems())
          searchableTextFieldCallback.addItem(inheritanceClass)
      }
      searchableTextFieldCallback.adjustSize()
    }
  }

  // Searches the project scope first and widens to all scopes while the item limit is not reached.
  private fun search(baseClass: PsiClass, insideProject: Boolean = true, showPopupOnFinish: Boolean = false, callback: (() -> Unit)? = null) {
    searchableTextFieldCallback.loadingBorder()
    // Suggestions are resolved on the calling thread before the background query starts, so they
    // appear first.
    suggestValues.forEach {
      val suggestedPsiClass = searchClass(it)
      suggestedPsiClass?.let { suggestedClass -> checkClassIsValidAndAddToOptions(suggestedClass, true) }
    }
    // The inheritor query runs off the UI thread, and list synchronization is posted back to it
    // with invokeLater.
    CoroutineScope(Dispatchers.IO).launch {
      intellijSearchInheritanceClasses(baseClass, insideProject)
      ApplicationManager.getApplication().invokeLater {
        searchableTextFieldCallback.synchronize(showPopupOnFinish)
        // Only the project-scope pass can start the wider pass. That pass's callback restores the
        // search border once it finishes, so the loading border stays up across both passes.
        if (searchableTextFieldCallback.currentItems().size < maxItems() && insideProject)
          search(baseClass, false, showPopupOnFinish) {
            searchableTextFieldCallback.searchBorder()
          }
        else
          searchableTextFieldCallback.searchBorder()
        callback?.invoke()
      }
    }
  }

  private fun intellijSearchInheritanceClasses(baseClass: PsiClass, insideProject: Boolean = true) {
    ApplicationManager.getApplication().runReadAction {
      val scope: SearchScope = if (insideProject) GlobalSearchScope.projectScope(project) else GlobalSearchScope.everythingScope(project)
      // The arguments ask for a deep search only in the wider scope, so the project pass finds
      // direct inheritors only. Anonymous classes are excluded, and candidate names are filtered
      // through checkClassIsCandidate.
      val searchParameters = ClassInheritorsSearch.SearchParameters(baseClass, scope, !insideProject, true, false) { item ->
        checkClassIsCandidate(item)
      }
      // The base class is itself offered when its name matches and it passes validation.
      if (checkClassIsCandidate(baseClass.qualifiedName)) checkClassIsValidAndAddToOptions(baseClass)
      // At most maxItems inheritors are taken per pass, and each is validated before it is added.
      ClassInheritorsSearch.search(searchParameters).allowParallelProcessing().take(maxItems()).forEach { item ->
        item?.let {
          ApplicationManager.getApplication().runReadAction {
            checkClassIsValidAndAddToOptions(item)
          }
        }
      }
    }
  }

  /**
   * Passed as the query's name condition; a null name never matches.
   */
  internal fun checkClassIsCandidate(item: String?) = item != null && currentTextMatchesClassName(item)

  private fun currentTextMatchesClassName(className: String?): Boolean {
    val currentText = searchableTextFieldCallback.currentText()
    return when {
      className == null -> false
      currentText.isNullOrBlank() -> true
      else -> {
        // Every piece of the text between asterisks must appear in the class name, ignoring case,
        // and in any order. For example, Str*Build and Build*Str both match
        // java.lang.StringBuilder. Empty pieces, as from a trailing asterisk, match anything.
        for (word in currentText.split("*")) {
          if (!className.lowercase().contains(word.lowercase(Locale.ROOT))) {
            return false
          }
        }
        return true
      }
    }
  }
}

/*
 * Subtype with no added behaviour; its own runtime class keeps it unequal to a same-named
 * InheritanceClass.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable.inheritance

class SuggestedInheritanceClass(className: String, packageName: String): InheritanceClass(className, packageName)

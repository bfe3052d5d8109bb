/*
 * Client property key and values that ComponentValidation sets to mark a component's outline.
 */
package ai.ixnevio.unit.plugin.validation

const val OUTLINE_PROPERTY = "JComponent.outline"
const val OUTLINE_PROPERTY_ERROR = "error"
const val OUTLINE_PROPERTY_WARNING = "warning"

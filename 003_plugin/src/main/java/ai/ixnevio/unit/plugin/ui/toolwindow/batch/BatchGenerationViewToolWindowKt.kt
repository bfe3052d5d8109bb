/*
 * Tab display names used to find contents, and the tool window ID.
 */
@file:JvmName("BatchGenerationViewToolWindowKt")

package ai.ixnevio.unit.plugin.ui.toolwindow.batch

const val executionTab = "Execution"

const val summaryTab = "Summary"

const val ID = "IxnevioBatchGenerationViewToolWindow"

package ai.ixnevio.unit.plugin.ui.toolwindow.batch.content.execution

/**
 * The leading space lets these suffixes be appended directly after a name.
 */
const val completedStatus = " (Completed)"

const val failedStatus = " (Failed)"

/*
 * Holds the dashed divider that separates sections of the batch report.
 */
@file:JvmName("SuiteBatchStatusToTextKt")

package ai.ixnevio.unit.plugin.ui.toolwindow.batch.status.print

const val lineSeparator = "------------------------------------------------"

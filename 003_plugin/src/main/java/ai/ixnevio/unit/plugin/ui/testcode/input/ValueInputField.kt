package ai.ixnevio.unit.plugin.ui.testcode.input

/**
 * A top-level constant so input fields in this package can share one width.
 */
const val INPUT_FIELD_WIDTH = 400

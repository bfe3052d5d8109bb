/*
 * Marker for wrapper listeners; the wrap functions skip any listener that implements it.
 */
package ai.ixnevio.unit.plugin.error.runtime

internal interface WrapperListener

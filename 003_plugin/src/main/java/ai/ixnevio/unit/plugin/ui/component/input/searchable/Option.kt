/*
 * Base type for popup list entries, giving display text and ordering text.
 */
package ai.ixnevio.unit.plugin.ui.component.input.searchable

abstract class Option {
    abstract fun description(): String
    abstract fun orderText(): String
}

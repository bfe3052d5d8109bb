/*
 * Single no-argument callback, testChanged, for reacting to test changes.
 */
package ai.ixnevio.unit.plugin.listeners

interface GeneratedTestListener {
    fun testChanged()
}

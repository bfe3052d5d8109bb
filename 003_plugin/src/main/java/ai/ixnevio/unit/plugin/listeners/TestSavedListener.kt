/*
 * Callback interface with one no-argument method, testSaved.
 */
package ai.ixnevio.unit.plugin.listeners

interface TestSavedListener {
    fun testSaved()
}

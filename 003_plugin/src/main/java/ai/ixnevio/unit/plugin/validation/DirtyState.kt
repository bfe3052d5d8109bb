/*
 * Mutable flag that the dirty-gated rules read on each validation run.
 */
package ai.ixnevio.unit.plugin.validation

class DirtyState(var dirty: Boolean) {
    fun makeDirty(){
        dirty=true
    }
    fun clearDirty(){
        dirty=false
    }
    fun isDirty():Boolean{
        return dirty
    }
}

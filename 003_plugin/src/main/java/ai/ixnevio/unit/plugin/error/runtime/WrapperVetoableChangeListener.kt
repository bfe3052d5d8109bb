package ai.ixnevio.unit.plugin.error.runtime

import java.beans.PropertyChangeEvent
import java.beans.PropertyVetoException
import java.beans.VetoableChangeListener

internal class WrapperVetoableChangeListener(val listener: VetoableChangeListener) : VetoableChangeListener, WrapperListener {
    /**
     * A veto is the listener's answer, not an error, so it still reaches the caller; any other
     * exception goes to CatchError.
     */
    @Throws(PropertyVetoException::class)
    override fun vetoableChange(e: PropertyChangeEvent) {
        var veto: PropertyVetoException? = null
        CatchError.callWithCatch {
            try {
                listener.vetoableChange(e)
            } catch (exception: PropertyVetoException) {
                veto = exception
            }
        }
        veto?.let { throw it }
    }
}

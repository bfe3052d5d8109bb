/*
 * Replaces a plain KeyListener on a component with a WrapperKeyListener around it; a listener that
 * already implements WrapperListener stays as registered, so it is wrapped only once.
 */
@file:JvmName("WrapperKeyListenerKt")

package ai.ixnevio.unit.plugin.error.runtime

import java.awt.Component
import java.awt.event.KeyListener

fun wrapKeyListener(component: Component, listener: KeyListener) {
        when (listener) {
                is WrapperListener -> {}
                else -> {
                        component.removeKeyListener(listener)
                        val wrapper = WrapperKeyListener(listener)
                        component.addKeyListener(wrapper)
                }
        }
}

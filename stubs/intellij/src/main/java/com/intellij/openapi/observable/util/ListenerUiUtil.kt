// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
@file:JvmName("ListenerUiUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JComboBox

/** Calls the listener with the item each time one gets selected. */
fun <T> JComboBox<T>.whenItemSelected(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
  val l = ItemListener { e ->
    @Suppress("UNCHECKED_CAST")
    if (e.stateChange == ItemEvent.SELECTED) listener(e.item as T)
  }
  addItemListener(l)
  if (parentDisposable != null) Disposer.register(parentDisposable, Disposable { removeItemListener(l) })
}

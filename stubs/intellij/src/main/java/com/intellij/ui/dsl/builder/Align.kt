// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

sealed interface Align

sealed interface AlignX : Align {
  object LEFT : AlignX
  object CENTER : AlignX
  object RIGHT : AlignX
  object FILL : AlignX
}

sealed interface AlignY : Align {
  object TOP : AlignY
  object CENTER : AlignY
  object BOTTOM : AlignY
  object FILL : AlignY
}

// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui.dsl.builder

enum class TopGap { NONE, SMALL, MEDIUM }

enum class BottomGap { NONE, SMALL, MEDIUM }

enum class RightGap { SMALL, COLUMNS }

enum class LabelPosition { LEFT, TOP }

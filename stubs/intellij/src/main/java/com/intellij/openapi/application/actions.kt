// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
@file:JvmName("ActionsKt")
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

fun <T> runReadAction(runnable: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { runnable() })


// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
@file:JvmName("ServicesKt")
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

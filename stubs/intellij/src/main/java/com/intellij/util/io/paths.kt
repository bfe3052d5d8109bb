// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
@file:JvmName("NioFiles")
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Creates the directory and its missing parents; an existing directory (or a link to one) is fine. */
fun Path.createDirectories(): Path {
  if (!Files.isDirectory(this)) Files.createDirectories(this)
  return this
}

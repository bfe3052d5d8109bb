package ai.ixnevio.unit.plugin.ui.comparision

import com.intellij.lang.Language
import com.intellij.testFramework.LightVirtualFile

/**
 * A light virtual file whose path is its name
 */
internal class LightContentFile(
  name: String,
  language: Language,
  content: String
) : LightVirtualFile(name, language, content) {

  /**
   * The path is just the name, with no directory part.
   */
  override fun getPath() = name
}

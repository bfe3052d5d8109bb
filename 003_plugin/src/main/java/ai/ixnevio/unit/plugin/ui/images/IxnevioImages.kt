/*
 * Loads bundled PNG images from the classpath as AWT images. Summary and resources choose a dark
 * or light variant from the current theme, and quick start chooses a numbered file.
 */
package ai.ixnevio.unit.plugin.ui.images

import ai.ixnevio.unit.plugin.ui.theme.ThemeUtil

import java.awt.Image

import javax.imageio.ImageIO

object IxnevioImages {

    fun summary(): Image {
        // For example, in a dark theme this reads "/images/summary_dark.png". The file must exist
        // on the classpath for ImageIO to decode it.
        val fileName = "/images/summary_" + (if (ThemeUtil.isDark()) "dark" else "light") + ".png"
        return IxnevioImages::class.java.getResourceAsStream(fileName).use { ImageIO.read(it) }
    }

    fun resources(): Image {
        val fileName = "/images/resources_" + (if (ThemeUtil.isDark()) "dark" else "light") + ".png"
        return IxnevioImages::class.java.getResourceAsStream(fileName).use { ImageIO.read(it) }
    }

    fun quickStart(index: Int): Image {
        // For example, quickStart(2) reads "/images/quickstart_2.png".
        val fileName = "/images/quickstart_$index.png"
        return IxnevioImages::class.java.getResourceAsStream(fileName).use { ImageIO.read(it) }
    }
}

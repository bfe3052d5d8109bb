/*
 * Builds two looping animated icons from single-frame SVG icons supplied by IxnevioIcons. Each
 * icon array is wrapped into AnimatedIcon frames with a fixed delay, and the nested objects pass
 * those frames to AnimatedIcon. The first use of a nested object also initializes the outer object
 * and its frame arrays.
 */
package ai.ixnevio.unit.plugin.ui.icons

import com.intellij.ui.AnimatedIcon
import com.intellij.ui.AnimatedIcon.Frame

import javax.swing.Icon

/**
 * Animated plugin icons
 */
object IxnevioAnimatedIcons {

    object LOADING : AnimatedIcon(*getLoadingFrames())
    object CIRCLE : AnimatedIcon(*getCircleFrames())

    /**
     * The dark or light path for each loading frame is chosen once, when this array is built.
     */
    private val LOADING_ICONS = arrayOf(
            IxnevioIcons.loading(1),
            IxnevioIcons.loading(2),
            IxnevioIcons.loading(3),
            IxnevioIcons.loading(4),
            IxnevioIcons.loading(5),
            IxnevioIcons.loading(6),
            IxnevioIcons.loading(7),
            IxnevioIcons.loading(8),
    )

    // Frames go up to 9 and back down again so the animation loops smoothly
    private val CIRCLE_ICONS = arrayOf(
            IxnevioIcons.circle(1),
            IxnevioIcons.circle(2),
            IxnevioIcons.circle(3),
            IxnevioIcons.circle(4),
            IxnevioIcons.circle(5),
            IxnevioIcons.circle(6),
            IxnevioIcons.circle(7),
            IxnevioIcons.circle(8),
            IxnevioIcons.circle(9),
            IxnevioIcons.circle(8),
            IxnevioIcons.circle(7),
            IxnevioIcons.circle(6),
            IxnevioIcons.circle(5),
            IxnevioIcons.circle(4),
            IxnevioIcons.circle(3),
            IxnevioIcons.circle(2),
    )

    private fun getLoadingFrames() = getFrames(*LOADING_ICONS)
    private fun getCircleFrames() = getFrames(*CIRCLE_ICONS)

    /**
     * Wraps each icon in a Frame, keeping the given order; the assert only runs when JVM
     * assertions are enabled.
     */
    private fun getFrames(vararg icons: Icon): Array<Frame> {
        val length = icons.size
        assert(length > 0) { "empty array" }

        return icons.map<Icon, Frame> { ic ->
            object : Frame {
                override fun getIcon() = ic
                // At 40 ms per frame, one loading cycle lasts 8 × 40 = 320 ms and one circle cycle
                // lasts 16 × 40 = 640 ms.
                override fun getDelay() = 40
            }
        }.toTypedArray()
    }

}

/*
 * Progress bar that, run on its own thread, advances itself in equal steps until it reaches its
 * maximum or is stopped from outside.
 */
package ai.ixnevio.unit.plugin.ui.component.progressBar

import javax.swing.JProgressBar

class ProgressBar(private val timer: Int = 0, private var steps: Int = 0) : JProgressBar(),
    Runnable {


    @Volatile
    private var running = true
    public override fun run() {
        while (running) {
            if (steps > 0 && timer > 0) {
                // Timer 1000 and steps 4 with maximum 100: each pass adds 25 and sleeps 250 ms.
                val waitTime = timer / steps
                value = value + maximum / steps
                if (value >= maximum) {
                    running = false
                } else {
                    Thread.sleep(waitTime.toLong())
                }
            } else {
                // Without both values positive it only polls until stopped.
                Thread.sleep(100)
            }
        }
    }

    fun setProgress(value: Int) {
        this.value = value
    }

    fun completeProgressAndStop() {
        value = maximum
        running = false
    }

}

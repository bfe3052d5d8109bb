/*
 * Holds the four phase records of one test; each stays null until assigned.
 */
package ai.ixnevio.unit.plugin.ui.toolwindow.batch.generation

class LifecyclePhases {
    var analyzingPhase: AnalyzingPhase? = null
    var generationPhase: GenerationPhase? = null
    var buildPhase: BuildPhase? = null
    var runPhase: RunPhase? = null
}

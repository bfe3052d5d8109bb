/*
 * Sets a path input parameter's flags to the active state: enabled, not deleted and not ignored by
 * the system. It also records that the user made this choice.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters

private object ActivatePathInputParameter : (PathInputParameters) -> Unit {
    override fun invoke(parameter: PathInputParameters) {
        parameter.apply {
            disabledStatusUpdatedByUser = true
            disabled = false
            deleted = false
            ignoredBySystem = false
        }
    }
}

/**
 * Calls the private singleton, so callers only see this function.
 */
internal fun markActive(parameter: PathInputParameters) = ActivatePathInputParameter(parameter)

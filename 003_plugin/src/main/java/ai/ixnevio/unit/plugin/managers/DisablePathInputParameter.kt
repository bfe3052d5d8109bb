/*
 * Marks a path input parameter as disabled by the user. It clears the deleted and system-ignored
 * flags, so disabled is the only state left set.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters

private object DisablePathInputParameter : (PathInputParameters) -> Unit {
    override fun invoke(parameter: PathInputParameters) {
        parameter.apply {
            disabledStatusUpdatedByUser = true
            disabled = true
            deleted = false
            ignoredBySystem = false
        }
    }
}

/**
 * Calls the private singleton, so callers only see this function.
 */
internal fun markDisabled(parameter: PathInputParameters) = DisablePathInputParameter(parameter)

/*
 * Marks a path input parameter as deleted by the user. It clears the disabled and system-ignored
 * flags, so deleted is the only state left set.
 */
package ai.ixnevio.unit.plugin.managers

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters

private object DeletePathInputParameter: (PathInputParameters) -> Unit {
    override fun invoke(parameter: PathInputParameters) {
        parameter.apply {
            disabledStatusUpdatedByUser = true
            deleted = true
            disabled = false
            ignoredBySystem = false
        }
    }

}

/**
 * Calls the private singleton, so callers only see this function.
 */
internal fun markDeleted(parameter: PathInputParameters) = DeletePathInputParameter(parameter)

// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.extractor.input.parameter.InputParameter;
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters;
import ai.ixnevio.core.extractor.input.parameter.TestFinalStatus;
import ai.ixnevio.core.parser.model.Priority;
import java.util.List;

/** Builds a path from another with some of its state replaced. */
final class Paths {
    private Paths() {}

    static PathInputParameters with(PathInputParameters p, List<InputParameter> inputs, String modelFingerprint, String constructorSignature,
                                    Priority priority, boolean truncated, boolean solved, TestFinalStatus status) {
        return new PathInputParameters(p.getPathId(), p.getPathIdForUser(), p.getTestPathName(), p.isNameDefinedByUser(), constructorSignature,
            p.isPriorityDefinedByUser(), modelFingerprint, p.getCopiedFromPath(), solved, p.isFilledByUser(), p.getCatchBlockExercised(),
            inputs, priority, truncated, p.isDisabled(), p.isDeleted(), p.isIgnoredBySystem(), p.isDisabledStatusUpdatedByUser(), p.getUuid(),
            status, p.getVariablesCouldNotBeIsolated(), p.getDisabledReason(), p.getProver(), p.isUsedLLM());
    }
}

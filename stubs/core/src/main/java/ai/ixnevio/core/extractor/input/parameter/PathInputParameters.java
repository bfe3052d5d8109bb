// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

import ai.ixnevio.core.parser.model.Priority;
import ai.ixnevio.core.parser.model.Prover;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The inputs of one test: the path it covers (pathId; copiedFromPath for a user's copy), its test name, its state
 * flags and its input parameters. A truncated path keeps only its identity and flags, not its inputs.
 */
public class PathInputParameters {
    private String pathId;
    private String pathIdForUser;
    private String testPathName;
    private boolean nameDefinedByUser;
    private String constructorSignature;
    private boolean priorityDefinedByUser;
    private String modelFingerprint;
    private String copiedFromPath;
    private boolean problemWasSolvedByProver;
    private boolean filledByUser;
    private Integer catchBlockExercised;
    private List<InputParameter> inputParameters = new ArrayList<>();
    private Priority priority;
    private boolean truncated;
    private boolean disabled;
    private boolean deleted;
    private boolean ignoredBySystem;
    private boolean disabledStatusUpdatedByUser;
    private String uuid;
    private TestFinalStatus lastExecutionStatus;
    private List<String> variablesCouldNotBeIsolated = new ArrayList<>();
    private String disabledReason;
    private Prover prover;
    private boolean usedLLM;

    private PathInputParameters() {}

    public PathInputParameters(String pathId, String pathIdForUser, String testPathName, boolean nameDefinedByUser,
                               String constructorSignature, boolean priorityDefinedByUser, String modelFingerprint,
                               String copiedFromPath, boolean problemWasSolvedByProver, boolean filledByUser,
                               Integer catchBlockExercised, List<InputParameter> inputParameters, Priority priority,
                               boolean truncated, boolean disabled, boolean deleted, boolean ignoredBySystem,
                               boolean disabledStatusUpdatedByUser, String uuid, TestFinalStatus lastExecutionStatus,
                               List<String> variablesCouldNotBeIsolated, String disabledReason, Prover prover, boolean usedLLM) {
        this.pathId = pathId;
        this.pathIdForUser = pathIdForUser;
        this.testPathName = testPathName;
        this.nameDefinedByUser = nameDefinedByUser;
        this.constructorSignature = constructorSignature;
        this.priorityDefinedByUser = priorityDefinedByUser;
        this.modelFingerprint = modelFingerprint;
        this.copiedFromPath = copiedFromPath;
        this.problemWasSolvedByProver = problemWasSolvedByProver;
        this.filledByUser = filledByUser;
        this.catchBlockExercised = catchBlockExercised;
        this.inputParameters = new ArrayList<>(inputParameters == null ? List.of() : inputParameters);
        this.priority = priority;
        this.truncated = truncated;
        this.disabled = disabled;
        this.deleted = deleted;
        this.ignoredBySystem = ignoredBySystem;
        this.disabledStatusUpdatedByUser = disabledStatusUpdatedByUser;
        this.uuid = uuid;
        this.lastExecutionStatus = lastExecutionStatus;
        this.variablesCouldNotBeIsolated = new ArrayList<>(variablesCouldNotBeIsolated == null ? List.of() : variablesCouldNotBeIsolated);
        this.disabledReason = disabledReason;
        this.prover = prover;
        this.usedLLM = usedLLM;
    }

    public String getPathId() { return pathId; }
    public String getPathIdForUser() { return pathIdForUser; }
    public String getTestPathName() { return testPathName; }
    public void setTestPathName(String testPathName) { this.testPathName = testPathName; }
    public boolean isNameDefinedByUser() { return nameDefinedByUser; }
    public boolean getNameDefinedByUser() { return nameDefinedByUser; }
    public void setNameDefinedByUser(boolean nameDefinedByUser) { this.nameDefinedByUser = nameDefinedByUser; }
    public String getConstructorSignature() { return constructorSignature; }
    public void setConstructorSignature(String constructorSignature) { this.constructorSignature = constructorSignature; }
    public boolean isPriorityDefinedByUser() { return priorityDefinedByUser; }
    public void setPriorityDefinedByUser(boolean priorityDefinedByUser) { this.priorityDefinedByUser = priorityDefinedByUser; }
    public String getModelFingerprint() { return modelFingerprint; }
    public String getCopiedFromPath() { return copiedFromPath; }
    public boolean isProblemWasSolvedByProver() { return problemWasSolvedByProver; }
    public boolean isFilledByUser() { return filledByUser; }
    public Integer getCatchBlockExercised() { return catchBlockExercised; }
    public List<InputParameter> getInputParameters() { return inputParameters; }
    public Priority getPriority() { return priority; }
    public void setPriority(Priority priority) { this.priority = priority; }
    public boolean isTruncated() { return truncated; }
    public boolean isDisabled() { return disabled; }
    public boolean getDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    public boolean isDeleted() { return deleted; }
    public boolean getDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public boolean isIgnoredBySystem() { return ignoredBySystem; }
    public boolean getIgnoredBySystem() { return ignoredBySystem; }
    public void setIgnoredBySystem(boolean ignoredBySystem) { this.ignoredBySystem = ignoredBySystem; }
    public boolean isDisabledStatusUpdatedByUser() { return disabledStatusUpdatedByUser; }
    public boolean getDisabledStatusUpdatedByUser() { return disabledStatusUpdatedByUser; }
    public void setDisabledStatusUpdatedByUser(boolean v) { this.disabledStatusUpdatedByUser = v; }
    public String getUuid() { return uuid; }
    public TestFinalStatus getLastExecutionStatus() { return lastExecutionStatus; }
    public void setLastExecutionStatus(TestFinalStatus lastExecutionStatus) { this.lastExecutionStatus = lastExecutionStatus; }
    public List<String> getVariablesCouldNotBeIsolated() { return variablesCouldNotBeIsolated; }
    public String getDisabledReason() { return disabledReason; }
    public Prover getProver() { return prover; }
    public boolean isUsedLLM() { return usedLLM; }

    /** Whether the path can become a test: active, not truncated, and every input that builds the call filled. */
    public Readiness ready() {
        if (truncated || disabled || deleted || ignoredBySystem) return new Readiness(false);
        for (InputParameter p : inputParameters) {
            InputParameterType t = p.getType();
            boolean buildsCall = t == InputParameterType.INPUT || t == InputParameterType.CONSTRUCTOR || t == InputParameterType.STATIC;
            if (buildsCall && p.hasAnyUnfilledValue()) return new Readiness(false);
        }
        return new Readiness(true);
    }

    /** The expected-result input, if the path has one. */
    public InputParameter findResultParameter() {
        for (InputParameter p : inputParameters) if (p.getType() == InputParameterType.RESULT) return p;
        return null;
    }

    public PathInputParameters copy() {
        PathInputParameters p = new PathInputParameters();
        p.copy(this);
        return p;
    }

    /** Takes over the whole state of other (inputs deep-copied) and returns this path. */
    public PathInputParameters copy(PathInputParameters o) {
        if (o == null || o == this) return this;
        pathId = o.pathId;
        pathIdForUser = o.pathIdForUser;
        testPathName = o.testPathName;
        nameDefinedByUser = o.nameDefinedByUser;
        constructorSignature = o.constructorSignature;
        priorityDefinedByUser = o.priorityDefinedByUser;
        modelFingerprint = o.modelFingerprint;
        copiedFromPath = o.copiedFromPath;
        problemWasSolvedByProver = o.problemWasSolvedByProver;
        filledByUser = o.filledByUser;
        catchBlockExercised = o.catchBlockExercised;
        inputParameters = new ArrayList<>();
        for (InputParameter ip : o.inputParameters) inputParameters.add(ip.copy());
        priority = o.priority;
        truncated = o.truncated;
        disabled = o.disabled;
        deleted = o.deleted;
        ignoredBySystem = o.ignoredBySystem;
        disabledStatusUpdatedByUser = o.disabledStatusUpdatedByUser;
        uuid = o.uuid;
        lastExecutionStatus = o.lastExecutionStatus;
        variablesCouldNotBeIsolated = new ArrayList<>(o.variablesCouldNotBeIsolated);
        disabledReason = o.disabledReason;
        prover = o.prover;
        usedLLM = o.usedLLM;
        return this;
    }

    /** A user's copy of this path under a new id and test name; it remembers the model path it comes from. */
    public PathInputParameters copy(String newPathId, String newTestPathName) {
        PathInputParameters p = copy();
        p.pathId = newPathId;
        p.pathIdForUser = newPathId.substring(newPathId.lastIndexOf('-') + 1);
        p.testPathName = newTestPathName;
        p.nameDefinedByUser = true;
        p.copiedFromPath = copiedFromPath != null ? copiedFromPath : pathId;
        p.uuid = UUID.randomUUID().toString();
        p.lastExecutionStatus = null;
        return p;
    }

    /** This path without its inputs (engine-internal). */
    PathInputParameters truncated() {
        PathInputParameters p = copy();
        p.inputParameters = new ArrayList<>();
        p.truncated = true;
        return p;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathInputParameters)) return false;
        PathInputParameters p = (PathInputParameters) o;
        return nameDefinedByUser == p.nameDefinedByUser && priorityDefinedByUser == p.priorityDefinedByUser
            && problemWasSolvedByProver == p.problemWasSolvedByProver && filledByUser == p.filledByUser && truncated == p.truncated
            && disabled == p.disabled && deleted == p.deleted && ignoredBySystem == p.ignoredBySystem
            && disabledStatusUpdatedByUser == p.disabledStatusUpdatedByUser && usedLLM == p.usedLLM
            && Objects.equals(pathId, p.pathId) && Objects.equals(pathIdForUser, p.pathIdForUser)
            && Objects.equals(testPathName, p.testPathName) && Objects.equals(constructorSignature, p.constructorSignature)
            && Objects.equals(modelFingerprint, p.modelFingerprint) && Objects.equals(copiedFromPath, p.copiedFromPath)
            && Objects.equals(catchBlockExercised, p.catchBlockExercised) && Objects.equals(inputParameters, p.inputParameters)
            && priority == p.priority && Objects.equals(uuid, p.uuid) && lastExecutionStatus == p.lastExecutionStatus
            && Objects.equals(variablesCouldNotBeIsolated, p.variablesCouldNotBeIsolated)
            && Objects.equals(disabledReason, p.disabledReason) && prover == p.prover;
    }

    @Override public int hashCode() { return Objects.hashCode(pathId); }

    @Override public String toString() { return testPathName + " [" + pathId + "]"; }
}

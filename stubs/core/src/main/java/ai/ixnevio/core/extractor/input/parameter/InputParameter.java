// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

import ai.ixnevio.core.extractor.input.exercised.MethodExercised;
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.value.Value;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One input of a test path (an argument, the object under test, the expected result, ...). modelFingerprint identifies
 * it within its path across copies; equality compares the whole state.
 */
public class InputParameter {
    private String name;
    private InputParameterType type;
    private Value value;
    private MethodExercised methodExercised;
    private int index;
    private Integer copiedFrom;
    private boolean filledByUser;
    private boolean ignored;
    private boolean nestedInLoop;
    private boolean nestedInRecursion;
    private List<Integer> idsTryCatchBlockSurrounding;
    private String modelFingerprint;

    private InputParameter() {}

    public InputParameter(String name, InputParameterType type, Value value, int index, String modelFingerprint) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.index = index;
        this.modelFingerprint = modelFingerprint;
    }

    public String getName() { return name; }
    public InputParameterType getType() { return type; }
    public Value getValue() { return value; }
    public MethodExercised getMethodExercised() { return methodExercised; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public Integer getCopiedFrom() { return copiedFrom; }
    public void setCopiedFrom(Integer copiedFrom) { this.copiedFrom = copiedFrom; }
    public boolean isFilledByUser() { return filledByUser; }
    public void setFilledByUser(boolean filledByUser) { this.filledByUser = filledByUser; }
    public boolean isIgnored() { return ignored; }
    public void setIgnored(boolean ignored) { this.ignored = ignored; }
    public boolean isNestedInLoop() { return nestedInLoop; }
    public boolean isNestedInRecursion() { return nestedInRecursion; }
    public List<Integer> getIdsTryCatchBlockSurrounding() { return idsTryCatchBlockSurrounding; }
    public String getModelFingerprint() { return modelFingerprint; }

    /** Whether this is the object under test, built through one of the class's constructors. */
    public boolean isConstructorParameter() { return type == InputParameterType.CONSTRUCTOR; }

    /** The values of the dependency call: its arguments' and its return value's. */
    public List<Value> getMethodExercisedValues() {
        List<Value> out = new ArrayList<>();
        if (methodExercised == null) return out;
        for (ParameterExercised p : methodExercised.getParameters()) if (p.getValue() != null) out.addAll(p.getValue().getAllValues());
        if (methodExercised.getReturnValue() != null) out.addAll(methodExercised.getReturnValue().getAllValues());
        return out;
    }

    /** Every value this input holds, nested ones included. */
    public List<Value> getAllValues() {
        List<Value> out = new ArrayList<>();
        if (value != null) out.addAll(value.getAllValues());
        out.addAll(getMethodExercisedValues());
        return out;
    }

    public boolean hasAnyUnfilledValue() {
        if (ignored) return false;
        for (Value v : getAllValues()) if (!v.isFilled()) return true;
        return false;
    }

    /** Tells the listeners of its values that they were updated. */
    public void valueUpdated() {
        for (Value v : getAllValues()) v.valueUpdated();
    }

    public InputParameter copy() {
        InputParameter p = new InputParameter();
        p.name = name;
        p.index = index;
        p.copiedFrom = copiedFrom;
        p.modelFingerprint = modelFingerprint;
        p.assign(this);
        return p;
    }

    /** Takes over the state of other; withIdentity also takes its name, index and fingerprint. Returns this input. */
    public InputParameter copy(ClassLoader classLoader, InputParameter other, boolean withIdentity) {
        if (other == null || other == this) return this;
        if (withIdentity) {
            name = other.name;
            index = other.index;
            copiedFrom = other.copiedFrom;
            modelFingerprint = other.modelFingerprint;
        }
        Value previous = value;
        assign(other);
        if (previous != null && other.value != null) value = previous.copy(classLoader, other.value);
        return this;
    }

    private void assign(InputParameter o) {
        type = o.type;
        value = o.value == null ? null : o.value.copy();
        methodExercised = o.methodExercised == null ? null : o.methodExercised.copy();
        filledByUser = o.filledByUser;
        ignored = o.ignored;
        nestedInLoop = o.nestedInLoop;
        nestedInRecursion = o.nestedInRecursion;
        idsTryCatchBlockSurrounding = o.idsTryCatchBlockSurrounding == null ? null : new ArrayList<>(o.idsTryCatchBlockSurrounding);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InputParameter)) return false;
        InputParameter p = (InputParameter) o;
        return index == p.index && filledByUser == p.filledByUser && ignored == p.ignored && nestedInLoop == p.nestedInLoop
            && nestedInRecursion == p.nestedInRecursion && Objects.equals(name, p.name) && type == p.type
            && Objects.equals(value, p.value) && Objects.equals(methodExercised, p.methodExercised)
            && Objects.equals(copiedFrom, p.copiedFrom) && Objects.equals(idsTryCatchBlockSurrounding, p.idsTryCatchBlockSurrounding)
            && Objects.equals(modelFingerprint, p.modelFingerprint);
    }

    @Override public int hashCode() { return Objects.hash(modelFingerprint, index); }

    @Override public String toString() { return type + " " + name + " = " + value; }
}

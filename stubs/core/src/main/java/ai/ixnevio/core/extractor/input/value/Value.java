// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.value;

import ai.ixnevio.core.common.util.ClassUtil;
import ai.ixnevio.core.extractor.input.exercised.ParameterExercised;
import ai.ixnevio.core.extractor.input.value.content.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value in a test: its kind, its type (genericValueType holds the type arguments only) and the content that builds it.
 * Listeners hear about every valueUpdated call.
 */
public class Value {
    /** Told (value, update, filled) whenever the value is updated. */
    @FunctionalInterface
    public interface Listener { void changed(Value value, boolean update, boolean filled); }

    private IxnevioType ixnevioType;
    private Content content;
    private Content suggestedContent;
    private String valueType;
    private String genericValueType;
    private String originalValueType;
    private String uuid;
    private String collectionUuid;
    private boolean fixed;
    private transient List<Listener> listeners;

    private Value() {}

    public Value(IxnevioType ixnevioType, Content content, String valueType, String genericValueType) {
        this.ixnevioType = ixnevioType;
        this.content = content;
        this.valueType = valueType;
        this.genericValueType = genericValueType;
        this.originalValueType = valueType;
        this.suggestedContent = content == null ? null : content.copy();
    }

    public Value(IxnevioType ixnevioType, Content content, String valueType) {
        this(ixnevioType, content, valueType, ClassUtil.extractClassAndGeneric(valueType) == null ? null : ClassUtil.extractClassAndGeneric(valueType).getRight());
        if (valueType != null) this.valueType = this.originalValueType = ClassUtil.extractClassAndGeneric(valueType).getLeft();
    }

    public IxnevioType getIxnevioType() { return ixnevioType; }
    public void setIxnevioType(IxnevioType ixnevioType) { this.ixnevioType = ixnevioType; }
    public Content getContent() { return content; }
    public void setContent(Content content) { this.content = content; }
    public Content getSuggestedContent() { return suggestedContent; }
    public String getValueType() { return valueType; }
    public String getGenericValueType() { return genericValueType; }
    public String getOriginalValueType() { return originalValueType; }
    public void setOriginalValueType(String originalValueType) { this.originalValueType = originalValueType; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getCollectionUuid() { return collectionUuid; }
    public boolean getFixed() { return fixed; }

    /** Changes the type; the type arguments go with a type that carries them, and are kept while the class stays. */
    public void setValueType(ClassLoader classLoader, String valueType) {
        if (valueType == null) { this.valueType = null; return; }
        String raw = ClassUtil.extractClassAndGeneric(valueType).getLeft();
        String generic = ClassUtil.extractClassAndGeneric(valueType).getRight();
        if (generic != null || !raw.equals(this.valueType)) this.genericValueType = generic;
        this.valueType = raw;
    }

    /** What the content holds: the literal text, the element list (List<Value>), the array elements (Map<Int, Value>) or null. */
    public Object getContentValue() {
        if (content instanceof RegularContent) return ((RegularContent) content).getValue();
        if (content instanceof CollectionContent) return ((CollectionContent) content).getValues();
        if (content instanceof ArrayContent) return ((ArrayContent) content).getValues();
        if (content instanceof InputStreamContent) return ((InputStreamContent) content).getValues();
        if (content instanceof StringBuilderContent) return ((StringBuilderContent) content).getInitValues();
        if (content instanceof OptionalContent) return ((OptionalContent) content).getValue();
        if (content instanceof InputStreamContentValue) return ((InputStreamContentValue) content).getValue();
        return null;
    }

    /** Whether the value says how to build it. */
    public boolean isFilled() {
        if (ixnevioType == null || ixnevioType == IxnevioType.UNKNOWN) return false;
        if (ixnevioType == IxnevioType.BASIC || ixnevioType == IxnevioType.ENUM) return content != null && getContentValue() != null;
        return true;
    }

    /** This value and every value nested in its content. */
    public List<Value> getAllValues() {
        List<Value> out = new ArrayList<>();
        collect(this, out);
        return out;
    }

    private static void collect(Value value, List<Value> out) {
        if (value == null) return;
        for (Value v : out) if (v == value) return;
        out.add(value);
        for (Value child : children(value.content)) collect(child, out);
    }

    private static List<Value> children(Content c) {
        List<Value> out = new ArrayList<>();
        if (c instanceof NewInstanceContent) params(((NewInstanceContent) c).getParameters(), out);
        else if (c instanceof StaticMethodReturnContent) params(((StaticMethodReturnContent) c).getParameters(), out);
        else if (c instanceof MethodReturnContentFromNewInstance) {
            params(((MethodReturnContentFromNewInstance) c).getConstructorParameters(), out);
            params(((MethodReturnContentFromNewInstance) c).getParameters(), out);
        } else if (c instanceof CollectionContent) {
            params(((CollectionContent) c).getParameters(), out);
            out.addAll(((CollectionContent) c).getValues());
        } else if (c instanceof ArrayContent) out.addAll(((ArrayContent) c).getValues().values());
        else if (c instanceof InputStreamContent) out.addAll(((InputStreamContent) c).getValues());
        else if (c instanceof StringBuilderContent) out.addAll(((StringBuilderContent) c).getInitValues());
        else if (c instanceof OptionalContent) out.add(((OptionalContent) c).getValue());
        else if (c instanceof PairContent) { out.add(((PairContent) c).getKey()); out.add(((PairContent) c).getValue()); }
        else if (c instanceof InputStreamContentValue) out.add(((InputStreamContentValue) c).getValue());
        out.removeIf(Objects::isNull);
        return out;
    }

    private static void params(List<ParameterExercised> parameters, List<Value> out) {
        if (parameters != null) for (ParameterExercised p : parameters) if (p != null) out.add(p.getValue());
    }

    /** A deep copy, without listeners. */
    public Value copy() {
        Value v = new Value();
        v.assign(this);
        return v;
    }

    /** Takes over the state of other (content deep-copied) and returns this value. */
    public Value copy(ClassLoader classLoader, Value other) {
        if (other != null && other != this) assign(other);
        return this;
    }

    private void assign(Value o) {
        ixnevioType = o.ixnevioType;
        content = o.content == null ? null : o.content.copy();
        suggestedContent = o.suggestedContent == null ? null : o.suggestedContent.copy();
        valueType = o.valueType;
        genericValueType = o.genericValueType;
        originalValueType = o.originalValueType;
        uuid = o.uuid;
        collectionUuid = o.collectionUuid;
        fixed = o.fixed;
    }

    public void addValueListener(Listener listener) {
        if (listeners == null) listeners = new CopyOnWriteArrayList<>();
        listeners.add(listener);
    }

    public void valueUpdated() { valueUpdated(false); }

    public void valueUpdated(boolean update) {
        if (listeners != null) for (Listener l : listeners) l.changed(this, update, isFilled());
    }

    /** The type as text: simple names, or qualified names when full. */
    public String typeToString(boolean full) {
        return full ? ClassUtil.fullTypeWithGenericsToString(valueType, genericValueType) : ClassUtil.typeToString(valueType, genericValueType);
    }

    /** The value as plain text: the literal, or the texts of the elements. */
    public String toTextFormat() {
        Object v = getContentValue();
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (List<?>) v) sb.append(o instanceof Value ? ((Value) o).toTextFormat() : String.valueOf(o));
            return sb.toString();
        }
        if (v instanceof Value) return ((Value) v).toTextFormat();
        return v == null ? "null" : v.toString();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Value)) return false;
        Value v = (Value) o;
        return ixnevioType == v.ixnevioType && fixed == v.fixed && Objects.equals(content, v.content)
            && Objects.equals(suggestedContent, v.suggestedContent) && Objects.equals(valueType, v.valueType)
            && Objects.equals(genericValueType, v.genericValueType) && Objects.equals(originalValueType, v.originalValueType)
            && Objects.equals(uuid, v.uuid) && Objects.equals(collectionUuid, v.collectionUuid);
    }

    @Override public int hashCode() { return Objects.hashCode(originalValueType); }

    @Override public String toString() { return ixnevioType + " " + typeToString(false) + " = " + toTextFormat(); }
}

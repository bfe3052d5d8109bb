// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

import ai.ixnevio.core.parser.model.TryCatchBlock;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The method a group of test inputs belongs to, with the fingerprint of its bytecode. */
public class MethodInfo {
    private String name;
    private String signature;
    private List<String> parametersTypes = new ArrayList<>();
    private String returnType;
    private String instructionFingerprint;
    private List<TryCatchBlock> tryCatchBlocks = new ArrayList<>();

    private MethodInfo() {}

    public MethodInfo(String name, String signature, List<String> parametersTypes, String returnType, String instructionFingerprint,
                      List<TryCatchBlock> tryCatchBlocks) {
        this.name = name;
        this.signature = signature;
        this.parametersTypes = new ArrayList<>(parametersTypes);
        this.returnType = returnType;
        this.instructionFingerprint = instructionFingerprint;
        this.tryCatchBlocks = new ArrayList<>(tryCatchBlocks);
    }

    public String getName() { return name; }
    public String getSignature() { return signature; }
    public List<String> getParametersTypes() { return parametersTypes; }
    public String getReturnType() { return returnType; }
    public String getInstructionFingerprint() { return instructionFingerprint; }

    public TryCatchBlock getTryCatchBlockById(Integer id) {
        for (TryCatchBlock b : tryCatchBlocks) if (Objects.equals(b.getId(), id)) return b;
        throw new IllegalArgumentException("No try-catch block " + id + " in " + signature);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof MethodInfo)) return false;
        MethodInfo m = (MethodInfo) o;
        return Objects.equals(name, m.name) && Objects.equals(signature, m.signature) && Objects.equals(parametersTypes, m.parametersTypes)
            && Objects.equals(returnType, m.returnType) && Objects.equals(instructionFingerprint, m.instructionFingerprint)
            && Objects.equals(tryCatchBlocks, m.tryCatchBlocks);
    }

    @Override public int hashCode() { return Objects.hash(signature, instructionFingerprint); }

    @Override public String toString() { return signature; }
}

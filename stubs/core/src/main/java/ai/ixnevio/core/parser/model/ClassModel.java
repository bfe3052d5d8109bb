// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.model;

import ai.ixnevio.core.parser.asm.ClassInformation;
import java.util.List;

/** What the engine knows of a class: how to build it, its testable methods, and a fingerprint of its bytecode. */
public class ClassModel {
    private final ClassInformation classInformation;
    private final List<MethodCallInfo> constructors;
    private final List<MethodWithPaths> methods;
    private final String fingerprint;

    public ClassModel(ClassInformation classInformation, List<MethodCallInfo> constructors, List<MethodWithPaths> methods, String fingerprint) {
        this.classInformation = classInformation;
        this.constructors = constructors;
        this.methods = methods;
        this.fingerprint = fingerprint;
    }

    public ClassInformation getClassInformation() { return classInformation; }
    public List<MethodCallInfo> getConstructors() { return constructors; }
    public List<MethodWithPaths> getMethods() { return methods; }
    public String getFingerprint() { return fingerprint; }
    public String getFullClassName() { return classInformation.getCompleteName(); }
    public String getName() { return classInformation.getSimpleName(); }
    public String getPackageName() { return classInformation.getPackageName(); }
}

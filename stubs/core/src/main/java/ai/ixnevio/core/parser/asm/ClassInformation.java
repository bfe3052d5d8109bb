// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.asm;

/** Names of a class and the source file it was compiled from. */
public class ClassInformation {
    private final String completeName;
    private final String packageName;
    private final String simpleName;
    private final String sourceFile;

    public ClassInformation(String completeName, String packageName, String simpleName, String sourceFile) {
        this.completeName = completeName;
        this.packageName = packageName;
        this.simpleName = simpleName;
        this.sourceFile = sourceFile;
    }

    public String getCompleteName() { return completeName; }
    public String getPackageName() { return packageName; }
    public String getSimpleName() { return simpleName; }
    public String getSourceFile() { return sourceFile; }
}

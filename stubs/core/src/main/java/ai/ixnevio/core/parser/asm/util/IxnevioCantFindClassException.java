// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.asm.util;

public class IxnevioCantFindClassException extends RuntimeException {
    public IxnevioCantFindClassException(String className, Throwable cause) { super("Class not found: " + className, cause); }
}

// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.parser.asm;

/** A method the engine would analyze; its fingerprint changes whenever the method's bytecode does. */
public class d {
    private final String signature;
    private final String instructionFingerprint;

    public d(String signature, String instructionFingerprint) {
        this.signature = signature;
        this.instructionFingerprint = instructionFingerprint;
    }

    public String getInstructionFingerprint() { return instructionFingerprint; }

    @Override public String toString() { return signature + " " + instructionFingerprint; }
}

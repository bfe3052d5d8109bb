// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.exception;

public class IxnevioIOException extends IxnevioException {
    public IxnevioIOException(java.io.IOException cause) { super(cause.getMessage(), cause); }
}

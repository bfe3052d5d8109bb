// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.exception;

public class IxnevioException extends RuntimeException {
    public IxnevioException(String message) { super(message); }
    protected IxnevioException(String message, Throwable cause) { super(message, cause); }
}

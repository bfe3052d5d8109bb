// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.exception;

/** An error answered by the backend: its code and message. */
public class IxnevioBackendException extends IxnevioException {
    final String errorCode;

    public IxnevioBackendException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}

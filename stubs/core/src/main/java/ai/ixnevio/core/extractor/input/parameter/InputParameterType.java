// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor.input.parameter;

/** CONSTRUCTOR marks the object under test (built through a constructor or factory). */
public enum InputParameterType {
    INPUT, INTERNAL, LOCAL_VARIABLE, RESULT, STATE_VERIFICATION_FIELD, STATE_VERIFICATION_PARAMETER, STATIC, CONSTRUCTOR
}

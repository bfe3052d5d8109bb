// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.extractor;

import ai.ixnevio.core.extractor.input.parameter.InputParameter;

public final class TestInputsExtractorUtil {
    private TestInputsExtractorUtil() {}

    /** Whether the input is the object under test, built through a constructor or factory. */
    public static boolean isInputParameterConstructorType(InputParameter inputParameter) {
        return inputParameter != null && inputParameter.isConstructorParameter();
    }
}

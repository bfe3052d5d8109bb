// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import ai.ixnevio.core.extractor.input.parameter.MethodInputParameters;
import ai.ixnevio.core.extractor.input.parameter.PathInputParameters;
import ai.ixnevio.core.extractor.input.parameter.TestInputParameters;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedTestInputParametersUtil {
    private SavedTestInputParametersUtil() {}

    /** The constructor the user chose for each saved path, by path id; model creation honours them. */
    public static Map<String, String> getSavedTestInputParametersConstructorsInfo(TestInputParameters saved) {
        Map<String, String> out = new LinkedHashMap<>();
        if (saved == null) return out;
        for (MethodInputParameters m : saved.getMethods())
            for (PathInputParameters p : m.getPaths())
                if (p.getConstructorSignature() != null) out.put(p.getPathId(), p.getConstructorSignature());
        return out;
    }
}

// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core;

import ai.ixnevio.core.facade.CoreCommonFacade;
import ai.ixnevio.core.facade.TestGenerationFacade;
import ai.ixnevio.core.facade.Z3ContextManagerFacade;

/** The engine's entry points (one instance each). */
public final class CoreFacadeFactory {
    private static final TestGenerationFacade TEST_GENERATION = create(TestGenerationFacade.class);
    private static final CoreCommonFacade CORE_COMMON = create(CoreCommonFacade.class);
    private static final Z3ContextManagerFacade Z3 = create(Z3ContextManagerFacade.class);

    private CoreFacadeFactory() {}

    public static TestGenerationFacade getTestGenerationFacade() { return TEST_GENERATION; }
    public static CoreCommonFacade getCoreCommonFacade() { return CORE_COMMON; }
    public static Z3ContextManagerFacade getZ3ContextManagerFacade() { return Z3; }

    private static <T> T create(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

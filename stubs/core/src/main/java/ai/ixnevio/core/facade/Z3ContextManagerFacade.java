// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads the Z3 native libraries (libz3, then its Java binding) by path. */
public class Z3ContextManagerFacade {
    private static final Logger LOG = LoggerFactory.getLogger(Z3ContextManagerFacade.class);
    private volatile boolean librariesLoaded;

    Z3ContextManagerFacade() {}

    public boolean isLibrariesLoaded() { return librariesLoaded; }

    /** Loads both files with System.load; true when both loaded. */
    public boolean loadLibraries(String pathLibZ3, String pathLibZ3Java) {
        if (pathLibZ3 == null || pathLibZ3Java == null) return false;
        try {
            System.load(pathLibZ3);
            System.load(pathLibZ3Java);
            librariesLoaded = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            LOG.error("Could not load the Z3 libraries {} and {}", pathLibZ3, pathLibZ3Java, e);
        }
        return librariesLoaded;
    }

    /** The stand-in keeps no solver contexts, so there is no memory to release. */
    public void resetMemory() {}
}

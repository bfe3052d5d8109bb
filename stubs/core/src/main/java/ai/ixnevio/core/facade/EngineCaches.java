// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The caches the engine keeps: parsed class files, dependency metadata and source files. */
final class EngineCaches {
    private EngineCaches() {}

    private static final Map<String, ClassFile> CLASS_FILES = new ConcurrentHashMap<>();
    static final Map<String, Object> METADATA = new ConcurrentHashMap<>();
    private static final Map<String, Object[]> SOURCES = new ConcurrentHashMap<>();
    private static volatile List<String> sourceRoots = new ArrayList<>();

    /** The parsed class file, reused while its bytes stay the same. */
    static ClassFile classFile(ClassLoader loader, Class<?> type) throws IOException {
        ClassFile fresh = ClassFile.read(loader, type);
        ClassFile cached = CLASS_FILES.get(type.getName());
        if (cached != null && Arrays.equals(cached.bytes, fresh.bytes)) return cached;
        CLASS_FILES.put(type.getName(), fresh);
        return fresh;
    }

    static void clearClassFiles() { CLASS_FILES.clear(); }

    static void setSourceRoots(List<String> roots) { sourceRoots = roots == null ? new ArrayList<>() : new ArrayList<>(roots); }

    /** The lines of the source file of a class, looked up in the source roots; null when not found. */
    static List<String> sourceLines(String packageName, String sourceFile) {
        if (sourceFile == null) return null;
        String relative = (packageName == null ? "" : packageName.replace('.', File.separatorChar) + File.separator) + sourceFile;
        for (String root : sourceRoots) {
            File file = new File(root, relative);
            if (!file.isFile()) continue;
            Object[] cached = SOURCES.get(file.getPath());
            if (cached != null && (long) cached[0] == file.lastModified()) {
                @SuppressWarnings("unchecked") List<String> lines = (List<String>) cached[1];
                return lines;
            }
            try {
                List<String> lines = Files.readAllLines(file.toPath());
                SOURCES.put(file.getPath(), new Object[]{file.lastModified(), lines});
                return lines;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    static void clearSources() { SOURCES.clear(); }
}

// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.openapi.project.Project;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/** The per-project instances of the platform singletons of this part. */
public final class PerProject {
  private static final Map<Project, Map<Class<?>, Object>> ALL = Collections.synchronizedMap(new WeakHashMap<>());

  private PerProject() {}

  @SuppressWarnings("unchecked")
  public static synchronized <T> T get(Project p, Class<T> type, Function<Project, T> create) {
    return (T) ALL.computeIfAbsent(p, k -> new HashMap<>()).computeIfAbsent(type, k -> create.apply(p));
  }
}

// Stand-in internals (not platform API): the service container of the application and of each project.
package standin.intellij.host;

import com.intellij.openapi.project.Project;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class Services {
  private final Project project;
  private final Map<Class<?>, Object> made = new HashMap<>();

  public Services(Project project) { this.project = project; }

  /** The one instance of a service: plugin.xml registration, else a registered factory, else any concrete class. */
  public synchronized <T> T get(Class<T> c) {
    Object o = made.get(c);
    if (o == null) {
      o = create(c);
      if (o != null) made.put(c, o);
    }
    return c.cast(o);
  }

  private Object create(Class<?> c) {
    String impl = Host.serviceImplementation(project != null, c.getName());
    try {
      if (impl != null) return instantiate(Class.forName(impl, true, Host.loader()), project);
      Function<Project, Object> f = Host.factory(c);
      if (f != null) return f.apply(project);
      if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers())) return instantiate(c, project);
      return null;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create service " + c.getName(), e);
    }
  }

  /** Constructor (Project) when there is a project, else (); a Kotlin object gives its INSTANCE. */
  public static Object instantiate(Class<?> c, Project project) throws ReflectiveOperationException {
    if (project != null) {
      try {
        Constructor<?> k = c.getDeclaredConstructor(Project.class);
        k.setAccessible(true);
        return k.newInstance(project);
      } catch (NoSuchMethodException ignored) { }
    }
    try {
      Constructor<?> k = c.getDeclaredConstructor();
      k.setAccessible(true);
      return k.newInstance();
    } catch (NoSuchMethodException e) {
      Field f = c.getDeclaredField("INSTANCE");
      f.setAccessible(true);
      return f.get(null);
    }
  }
}

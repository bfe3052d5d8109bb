// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.xmlb;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
  /** Copies every read/write bean property and every public non-final field of from into to. */
  public static <T> void copyBean(T from, T to) {
    try {
      for (PropertyDescriptor p : Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors()) {
        if (p.getReadMethod() != null && p.getWriteMethod() != null) p.getWriteMethod().invoke(to, p.getReadMethod().invoke(from));
      }
      for (Field f : from.getClass().getFields()) {
        int m = f.getModifiers();
        if (!Modifier.isStatic(m) && !Modifier.isFinal(m)) f.set(to, f.get(from));
      }
    } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
      throw new IllegalStateException("cannot copy " + from.getClass().getName(), e);
    }
  }
}

// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ui;

import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class EnumComboBoxModel<E extends Enum<E>> extends AbstractListModel<E> implements ComboBoxModel<E> {
  private final List<E> values;
  private E selected;

  public EnumComboBoxModel(Class<E> enumClass) {
    values = Arrays.asList(enumClass.getEnumConstants());
    selected = values.isEmpty() ? null : values.get(0);
  }

  @Override public int getSize() { return values.size(); }
  @Override public E getElementAt(int index) { return values.get(index); }
  @Override public Object getSelectedItem() { return selected; }

  @SuppressWarnings("unchecked")
  @Override public void setSelectedItem(Object item) {
    if (item == selected || (item != null && !values.contains(item))) return;
    selected = (E) item;
    fireContentsChanged(this, -1, -1);
  }
}

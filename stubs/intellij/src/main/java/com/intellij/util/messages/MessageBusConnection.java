// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusConnection implements Disposable {
  private final MessageBus bus;
  private final List<Object[]> subscriptions = new ArrayList<>();

  MessageBusConnection(MessageBus bus) { this.bus = bus; }

  public synchronized <L> void subscribe(Topic<L> topic, L handler) {
    bus.subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    subscriptions.add(new Object[]{topic, handler});
  }

  public synchronized void disconnect() {
    for (Object[] s : subscriptions) {
      List<Object> l = bus.subscribers.get(s[0]);
      if (l != null) l.remove(s[1]);
    }
    subscriptions.clear();
  }

  @Override public void dispose() { disconnect(); }
}

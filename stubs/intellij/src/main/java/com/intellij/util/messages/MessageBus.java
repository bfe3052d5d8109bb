// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Synchronous bus: a publisher proxy calls every subscriber in turn; the app bus is the parent of each project bus. */
public class MessageBus implements Disposable {
  private final MessageBus parent;
  private final List<MessageBus> children = new CopyOnWriteArrayList<>();
  final Map<Topic<?>, List<Object>> subscribers = new ConcurrentHashMap<>();
  private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();
  private volatile boolean disposed;

  public MessageBus(MessageBus parent) {
    this.parent = parent;
    if (parent != null) parent.children.add(this);
  }

  public MessageBusConnection connect() { return new MessageBusConnection(this); }

  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection c = new MessageBusConnection(this);
    Disposer.register(parentDisposable, c);
    return c;
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    return (L) publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(),
      new Class<?>[]{topic.getListenerClass()}, (proxy, m, args) -> {
        if (m.getDeclaringClass() == Object.class) {
          switch (m.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            default: return "publisher(" + topic + ")";
          }
        }
        for (Object l : receivers(topic)) {
          try { m.invoke(l, args); }
          catch (InvocationTargetException e) {
            if (e.getCause() instanceof com.intellij.openapi.progress.ProcessCanceledException) throw e.getCause();
            System.err.println("[bus] " + topic + "." + m.getName() + " failed in " + l.getClass().getName());
            e.getCause().printStackTrace();
          }
        }
        return null;
      }));
  }

  private List<Object> receivers(Topic<?> topic) {
    List<Object> out = new ArrayList<>(subscribers.getOrDefault(topic, List.of()));
    switch (topic.getBroadcastDirection()) {
      case TO_CHILDREN: for (MessageBus c : children) c.collectDown(topic, out, true); break;
      case TO_DIRECT_CHILDREN: for (MessageBus c : children) c.collectDown(topic, out, false); break;
      case TO_PARENT: for (MessageBus p = parent; p != null; p = p.parent) out.addAll(p.subscribers.getOrDefault(topic, List.of())); break;
      default: break;
    }
    return out;
  }

  private void collectDown(Topic<?> topic, List<Object> out, boolean deep) {
    out.addAll(subscribers.getOrDefault(topic, List.of()));
    if (deep) for (MessageBus c : children) c.collectDown(topic, out, true);
  }

  public boolean isDisposed() { return disposed; }

  @Override public void dispose() {
    disposed = true;
    subscribers.clear();
    if (parent != null) parent.children.remove(this);
  }
}

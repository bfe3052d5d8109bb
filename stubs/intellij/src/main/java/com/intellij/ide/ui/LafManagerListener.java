// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;
import java.util.EventListener;

/** Application-level topic: published by {@link LafManager} when the look and feel changes. */
@FunctionalInterface
public interface LafManagerListener extends EventListener {
  Topic<LafManagerListener> TOPIC = new Topic<>(LafManagerListener.class, Topic.BroadcastDirection.NONE, false);

  void lookAndFeelChanged(LafManager source);
}

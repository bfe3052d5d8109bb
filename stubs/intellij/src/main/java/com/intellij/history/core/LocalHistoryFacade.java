// Stand-in for the IntelliJ Platform (not available here): only what the plugin calls.
package com.intellij.history.core;

import com.intellij.history.core.revisions.Revision;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import standin.intellij.files.Docs;

/** The stand-in's local history: in memory, a snapshot of a file's text each time it changed (and when asked). */
public class LocalHistoryFacade {
  private final Map<String, List<Snapshot>> snapshots = new HashMap<>();
  private long lastId;

  /** Takes a snapshot of the file's text on disk when it differs from the last one. */
  public synchronized void record(VirtualFile file) {
    if (file == null || !file.isValid() || file.isDirectory()) return;
    String text;
    try { text = Docs.decode(file.contentsToByteArray()); } catch (Exception e) { return; }
    List<Snapshot> l = snapshots.computeIfAbsent(file.getPath(), k -> new ArrayList<>());
    if (l.isEmpty() || !l.get(l.size() - 1).content.equals(text)) l.add(new Snapshot(++lastId, System.currentTimeMillis(), text));
  }

  /** The file's snapshots, newest first, with their texts. */
  public synchronized List<Map.Entry<Revision, String>> revisions(VirtualFile file) {
    List<Map.Entry<Revision, String>> out = new ArrayList<>();
    for (Snapshot s : snapshots.getOrDefault(file.getPath(), List.of())) out.add(0, Map.entry(s, s.content));
    return out;
  }

  private static final class Snapshot extends Revision {
    private final long id, timestamp;
    private final String content;
    Snapshot(long id, long timestamp, String content) { this.id = id; this.timestamp = timestamp; this.content = content; }
    @Override public long getChangeSetId() { return id; }
    @Override public long getTimestamp() { return timestamp; }
  }
}

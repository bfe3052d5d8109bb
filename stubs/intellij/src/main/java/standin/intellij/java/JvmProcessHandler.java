// Stand-in internals (not platform API): Java PSI, build and test runs for the IntelliJ stand-in.
package standin.intellij.java;

import com.intellij.execution.KillableProcess;
import com.intellij.execution.process.ProcessHandler;

/** Controls a child process: destroyProcess ends it (and its children), killProcess ends it forcibly. */
public final class JvmProcessHandler extends ProcessHandler implements KillableProcess {
  private final Process process;
  private volatile boolean done;

  JvmProcessHandler(Process process) { this.process = process; }

  public Process process() { return process; }

  /** The process ended and its output has been read. */
  void finished() { done = true; }

  @Override public boolean isProcessTerminated() { return done && !process.isAlive(); }

  @Override public void destroyProcess() { process.descendants().forEach(ProcessHandle::destroy); process.destroy(); }

  @Override public boolean canKillProcess() { return process.isAlive(); }

  @Override public void killProcess() { process.descendants().forEach(ProcessHandle::destroyForcibly); process.destroyForcibly(); }
}

// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.parser.model.ClassModel;
import java.util.concurrent.Callable;
import java.util.function.Function;

/** Builds a class model; cancel() stops it between methods. */
public class ModelCreatorRunnable implements Callable<ClassModel> {
    private final Function<ModelCreatorRunnable, ClassModel> work;
    private volatile boolean cancelled;

    ModelCreatorRunnable(Function<ModelCreatorRunnable, ClassModel> work) { this.work = work; }

    @Override public ClassModel call() { return work.apply(this); }

    public void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }
}

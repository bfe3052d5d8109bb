// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.facade;

import ai.ixnevio.core.enums.TestType;
import ai.ixnevio.core.extractor.input.parameter.*;
import ai.ixnevio.core.extractor.input.parameter.reconciliator.ReconciliatorChanges;
import ai.ixnevio.core.extractor.input.value.IxnevioType;
import ai.ixnevio.core.extractor.input.value.Value;
import ai.ixnevio.core.generator.template.UnitTestLibraryTemplate;
import ai.ixnevio.core.parser.ClassModelCreationStrategyType;
import ai.ixnevio.core.parser.asm.ClassInformation;
import ai.ixnevio.core.parser.asm.d;
import ai.ixnevio.core.parser.model.ClassModel;
import ai.ixnevio.core.parser.model.MethodWithPaths;
import ai.ixnevio.core.parser.model.Path;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import org.apache.commons.lang3.tuple.Pair;

/** Builds class models, suggests and reconciles test inputs, and writes test classes. */
public class TestGenerationFacade {
    TestGenerationFacade() {}

    public ClassInformation buildClassInformation(ClassLoader classLoader, String className) {
        return ModelBuilder.classInformation(classLoader, className);
    }

    /** Source roots where the engine looks up source files (for method ranges). */
    public void initIxnevioParserSourceCodeExtractor(List<String> paths) { EngineCaches.setSourceRoots(paths); }

    public void clearJavaParserCache() { EngineCaches.clearSources(); }

    /**
     * Starts building the model on its own thread. Only the given method signatures are analyzed when a list is given;
     * constructorsByPathId holds the constructors users chose before.
     */
    public Pair<ModelCreatorRunnable, Future<ClassModel>> createClassModel(ClassLoader classLoader, ClassModelCreationStrategyType strategy,
                                                                           ClassInformation classInformation, List<String> onlySignatures,
                                                                           Map<String, String> constructorsByPathId, TestType testType) {
        ModelCreatorRunnable runnable = new ModelCreatorRunnable(self -> {
            ClassModel model = new ModelBuilder(classLoader).build(classInformation, constructorsByPathId, testType, self::isCancelled);
            if (onlySignatures == null) return model;
            List<MethodWithPaths> kept = new ArrayList<>();
            for (MethodWithPaths m : model.getMethods()) if (onlySignatures.contains(m.getInfo().getSignature())) kept.add(m);
            return new ClassModel(model.getClassInformation(), model.getConstructors(), kept, model.getFingerprint());
        });
        FutureTask<ClassModel> future = new FutureTask<>(runnable);
        Thread thread = new Thread(future, "ixnevio-model-" + classInformation.getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return Pair.of(runnable, future);
    }

    /** The methods the engine analyzes now, each with the fingerprint of its bytecode. */
    public List<d> getMethodsToAnalyze(ClassLoader classLoader, ClassInformation classInformation) {
        Class<?> type = ModelBuilder.load(classLoader, classInformation.getCompleteName());
        ClassFile cf = ModelBuilder.classFile(classLoader, type);
        List<d> out = new ArrayList<>();
        for (ClassFile.Method m : ModelBuilder.testableMethods(classLoader, type, cf, TestType.UNIT_TEST)) out.add(new d(m.name + m.descriptor, m.fingerprint()));
        return out;
    }

    /** The inputs the model suggests for every path. */
    public TestInputParameters extractTestInputParameters(ClassModel classModel) {
        List<MethodInputParameters> methods = new ArrayList<>();
        for (MethodWithPaths m : classModel.getMethods()) {
            List<PathInputParameters> paths = new ArrayList<>();
            for (Path p : m.getPaths()) paths.add(p.getSuggestedInputParameters());
            methods.add(new MethodInputParameters(m.getMethodInfo(), paths));
        }
        return new TestInputParameters(classModel.getFingerprint(), methods);
    }

    /**
     * The path with its missing inputs filled from the model's suggestion (inputs compared by model fingerprint); the
     * user's values stay. A truncated path gets its inputs back. With fillEvenWithTodo, inputs nothing can be suggested
     * for are set to null.
     */
    public PathInputParameters recalculateSuggestedValues(ClassLoader classLoader, ClassModel classModel, String methodSignature,
                                                          Path path, PathInputParameters inputParameters, boolean fillEvenWithTodo) {
        MethodWithPaths method = null;
        for (MethodWithPaths m : classModel.getMethods()) if (m.getInfo().getSignature().equals(methodSignature)) method = m;
        if (method == null) throw new IllegalArgumentException("Method " + methodSignature + " is not in the model");
        Path reference = path != null ? path : method.getPaths().get(0);
        PathInputParameters suggested = reference.getSuggestedInputParameters();
        if (inputParameters == null) return suggested;
        List<InputParameter> inputs = new ArrayList<>();
        if (inputParameters.isTruncated() || inputParameters.getInputParameters().isEmpty()) inputs.addAll(suggested.getInputParameters());
        else {
            for (InputParameter current : inputParameters.getInputParameters()) {
                InputParameter suggestion = find(suggested.getInputParameters(), current.getModelFingerprint());
                InputParameter ip = current.copy();
                boolean builds = ip.getType() != InputParameterType.RESULT && !ip.isIgnored();
                if (builds && ip.hasAnyUnfilledValue() && suggestion != null && !suggestion.hasAnyUnfilledValue()) ip = suggestion.copy();
                else if (builds && ip.hasAnyUnfilledValue() && fillEvenWithTodo && ip.getValue() != null) {
                    for (Value v : ip.getAllValues()) if (!v.isFilled()) { v.setIxnevioType(IxnevioType.NULL); v.setContent(null); }
                }
                inputs.add(ip);
            }
            for (InputParameter s : suggested.getInputParameters()) if (find(inputs, s.getModelFingerprint()) == null) inputs.add(s);
        }
        PathInputParameters out = Paths.with(inputParameters, inputs, suggested.getModelFingerprint(), inputParameters.getConstructorSignature() != null
            ? inputParameters.getConstructorSignature() : suggested.getConstructorSignature(), inputParameters.isPriorityDefinedByUser()
            ? inputParameters.getPriority() : suggested.getPriority(), false, false, inputParameters.getLastExecutionStatus());
        return Paths.with(out, out.getInputParameters(), out.getModelFingerprint(), out.getConstructorSignature(), out.getPriority(), false,
            !out.isFilledByUser() && out.ready().isTrue(), out.getLastExecutionStatus());
    }

    private static InputParameter find(List<InputParameter> inputs, String modelFingerprint) {
        for (InputParameter ip : inputs) if (Objects.equals(ip.getModelFingerprint(), modelFingerprint)) return ip;
        return null;
    }

    /**
     * Carries the user's state over to freshly extracted inputs: every old path (and user copy) of a path that still
     * exists keeps its name, flags and the values of inputs that still have the same fingerprint and type. Methods whose
     * bytecode changed and that have saved tests are reported as touched; paths new to a known method as added.
     */
    public Pair<TestInputParameters, ReconciliatorChanges> reconcile(ClassLoader classLoader, String testFilePath,
                                                                    TestInputParameters newInputParameters, TestInputParameters oldInputParameters) {
        if (newInputParameters == null) return null;
        if (oldInputParameters == null) return Pair.of(newInputParameters.copy(), new ReconciliatorChanges(List.of(), List.of()));
        boolean testFileExists = testFilePath != null && new File(testFilePath).isFile();
        Set<String> savedTests = new HashSet<>(getSavedTestNames(testFilePath));
        List<MethodInputParameters> methods = new ArrayList<>();
        Set<MethodInfo> touched = new LinkedHashSet<>();
        List<ReconciliatorChanges.AddedPath> added = new ArrayList<>();
        for (MethodInputParameters fresh : newInputParameters.getMethods()) {
            MethodInputParameters old = null;
            for (MethodInputParameters m : oldInputParameters.getMethods()) if (m.getMethod().getSignature().equals(fresh.getMethod().getSignature())) old = m;
            if (old == null) { methods.add(fresh.copy()); continue; }
            boolean changed = !Objects.equals(old.getMethod().getInstructionFingerprint(), fresh.getMethod().getInstructionFingerprint());
            List<PathInputParameters> paths = new ArrayList<>();
            for (PathInputParameters path : fresh.getPaths()) {
                List<PathInputParameters> previous = new ArrayList<>();
                for (PathInputParameters p : old.getPaths()) if (path.getPathId().equals(p.getPathId()) || path.getPathId().equals(p.getCopiedFromPath())) previous.add(p);
                if (previous.isEmpty()) {
                    paths.add(path.copy());
                    added.add(new ReconciliatorChanges.AddedPath(fresh.getMethod(), path.getPathId()));
                }
                for (PathInputParameters p : previous) {
                    paths.add(keep(p, path, changed));
                    if (changed && !p.isTruncated() && (!testFileExists || savedTests.contains(p.getTestPathName()))) touched.add(fresh.getMethod());
                }
            }
            methods.add(new MethodInputParameters(fresh.getMethod(), paths));
        }
        return Pair.of(new TestInputParameters(newInputParameters.getModelFingerprint(), methods), new ReconciliatorChanges(touched, added));
    }

    private static PathInputParameters keep(PathInputParameters old, PathInputParameters fresh, boolean changed) {
        List<InputParameter> inputs = new ArrayList<>();
        if (!old.isTruncated()) {
            for (InputParameter f : fresh.getInputParameters()) {
                InputParameter o = find(old.getInputParameters(), f.getModelFingerprint());
                boolean sameType = o != null && o.getValue() != null && f.getValue() != null
                    && Objects.equals(o.getValue().getValueType(), f.getValue().getValueType()) && o.getType() == f.getType();
                inputs.add(sameType ? o.copy() : f.copy());
            }
        }
        return Paths.with(old, inputs, fresh.getModelFingerprint(), old.getConstructorSignature() != null ? old.getConstructorSignature()
            : fresh.getConstructorSignature(), old.isPriorityDefinedByUser() ? old.getPriority() : fresh.getPriority(), old.isTruncated(),
            old.isProblemWasSolvedByProver(), changed ? null : old.getLastExecutionStatus());
    }

    /** Writes the test class source for the active paths of the parameters. */
    public String generate(ClassLoader classLoader, ClassModel classModel, TestInputParameters inputParameters, UnitTestLibraryTemplate template,
                           File testFile, TestInputParameters knownInputParameters, int javaVersion) {
        if (classModel == null) throw new IllegalStateException("No class model to generate tests from");
        return new TestWriter(classLoader, classModel, template, javaVersion).write(inputParameters, testFile, knownInputParameters);
    }

    /** The names of the @Test methods in a test file; empty when there is no such file. */
    public List<String> getSavedTestNames(String testPath) {
        List<String> names = new ArrayList<>();
        if (testPath == null || !new File(testPath).isFile()) return names;
        try {
            Matcher m = TestWriter.TEST_METHOD.matcher(Files.readString(new File(testPath).toPath()));
            while (m.find()) names.add(m.group(1));
        } catch (IOException e) {
            // an unreadable file has no saved tests
        }
        return names;
    }

    /** A path id for a copy of the path: the path's method prefix with the next free number. */
    public String generateNewPathId(String pathId, TestInputParameters parameters) {
        int dash = pathId.lastIndexOf('-');
        String prefix = dash < 0 ? pathId : pathId.substring(0, dash);
        int max = 1;
        if (parameters != null) {
            for (MethodInputParameters m : parameters.getMethods()) {
                for (PathInputParameters p : m.getPaths()) {
                    for (String id : Arrays.asList(p.getPathId(), p.getCopiedFromPath())) {
                        if (id == null || !id.startsWith(prefix + "-")) continue;
                        try {
                            max = Math.max(max, Integer.parseInt(id.substring(prefix.length() + 1)));
                        } catch (NumberFormatException e) {
                            // not one of the engine's numbered ids
                        }
                    }
                }
            }
        }
        return prefix + "-" + (max + 1);
    }
}

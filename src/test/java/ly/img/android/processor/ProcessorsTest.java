/*
 * Compiles the example sources and the stubs once with the built processors, then reads the
 * written sources and loads generated classes to check event accessors, the accessor map and
 * RenderScript aliases. The other tests write small sources into a per-test directory and run
 * javac with -proc:only, so only what the processors write appears under out/gen. Both runs use
 * the javac helper, which puts target/classes on the processor path and class path, plus the
 * location holding the MainThread annotation so the example sources compile.
 */
package ly.img.android.processor;

import android.support.annotation.MainThread;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs javac as a module's build does: it finds the processors through the service file in target/classes.
 */
class ProcessorsTest {

    /**
     * Static, so compileExample fills it once and every test reads the same output.
     */
    @TempDir
    static Path example;

    /**
     * A fresh directory for each test, so countGenerated sees only that test's files.
     */
    @TempDir
    Path out;

    @BeforeAll
    static void compileExample() throws Exception {
        // The stubs provide the SDK types the generated code refers to; both folders resolve
        // against the working directory, and Files.walk throws if either is missing.
        try (Stream<Path> files = Stream.concat(Files.walk(Paths.get("example")), Files.walk(Paths.get("stubs")))) {
            javac(example, true, files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
        }
    }

    @Test
    void eventAccessorCallsEachMethodOnItsEvents() throws Exception {
        // The expected texts assume the generator's two-space indentation and line breaks; a
        // layout change fails these checks even when the code is equivalent.
        String accessor = Files.readString(example.resolve("com/example/app/$Preview_EventAccessor.java"));
        assertTrue(accessor.contains("public class $Preview_EventAccessor extends com.example.app.events.$EventSet implements\n"));
        assertTrue(accessor.contains("ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT<Preview>"));
        assertTrue(accessor.contains("    if (initStates[EditorShowState_IMAGE_RECT])\n      object.onImageRect(getEditorShowState());\n"));
        assertTrue(method(accessor, "$callEvent_EditorShowState_IMAGE_RECT(").contains("object.onImageRect(getEditorShowState());"));
        // value = {...} with statically imported names
        assertTrue(accessor.contains("if (initStates[EditorShowState_IMAGE_RECT] || initStates[EditorShowState_TRANSFORMATION])"));
    }

    @Test
    void accessorMapBindsEachClassToItsAccessor() throws Exception {
        String map = Files.readString(example.resolve("com/example/app/events/$EventAccessorMap.java"));
        assertTrue(map.contains("@ly.img.sdk.android.annotations.EventDispatcher\n"));
        assertTrue(map.contains("ly.img.android.events.$EventAccessorMap.classAccessorsMap.size();\n"));
        // With a null parent, the example's classes, the stub map among them, come from this
        // directory rather than from the test's class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{example.toUri().toURL()}, null)) {
            Map<?, ?> classAccessorsMap = (Map<?, ?>) loader.loadClass("com.example.app.events.$EventAccessorMap").getField("classAccessorsMap").get(null);
            // assertSame shows the module map's field holds the SDK map itself.
            assertSame(classAccessorsMap, loader.loadClass("ly.img.android.events.$EventAccessorMap").getField("classAccessorsMap").get(null));
            // Two entries: Preview and ZoomPreview, the only example classes with @OnEvent
            // methods.
            assertEquals(2, classAccessorsMap.size());
            assertSame(loader.loadClass("com.example.app.$ZoomPreview_EventAccessor"), classAccessorsMap.get(loader.loadClass("com.example.app.ZoomPreview")));
        }
    }

    @Test
    void onEventOptionsShapeTheAccessor() throws Exception {
        String accessor = Files.readString(example.resolve("com/example/app/$Preview_EventAccessor.java"));
        // reverts: called unless ignoreReverts
        String reverted = method(accessor, "$callEvent_EditorShowState_STATE_REVERTED(");
        // onImageRect keeps the default ignoreReverts false, so it also runs on the revert event;
        // the only method with ignoreReverts true is the @MainThread one, so no main-thread revert
        // method is written.
        assertTrue(reverted.contains("object.onImageRect(getEditorShowState());"));
        assertFalse(accessor.contains("STATE_REVERTED_MainThread"));
        // doInitCall = false
        assertTrue(method(accessor, "$callEvent_EditorShowState_TRANSFORMATION(").contains("object.onTransformation(getEditorShowState());"));
        // onTransformation has doInitCall false, so add never calls it.
        assertFalse(method(accessor, "add(").contains("onTransformation"));
        // triggerDelay: each event restarts the time-out, which then calls the method
        assertTrue(reverted.contains("onChanged.setTimeOut(100, object);"));
        assertTrue(accessor.contains("public void onTimeOut(com.example.app.Preview object) {\n    object.onChanged();\n"));
        // @MainThread
        assertTrue(method(accessor, "$callEvent_EditorShowState_IMAGE_RECT_MainThread(").contains("object.onImageRectOnMainThread();"));
        // add calls @MainThread methods through a runnable handed to ThreadUtils.
        assertTrue(method(accessor, "add(").contains("ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {\n"));
    }

    @Test
    void accessorExtendsTheNearestSuperclassWithOnEventMethods() throws Exception {
        // A declares @OnEvent, B none and C again, so C must skip B. E is declared nowhere: the
        // scanner reads X_ONE from the text, and process ignores javac's exit code.
        process("p/BuildConfig.java", "package p;\nclass BuildConfig {}\n",
                "p/A.java", "package p;\nimport ly.img.sdk.android.annotations.OnEvent;\n"
                        + "class A { @OnEvent(E.X_ONE) void one() {} }\n"
                        + "class B extends A {}\n"
                        + "class C extends B { @OnEvent(E.X_TWO) void two() {} }\n");
        // A's superclasses have no @OnEvent methods, so it extends the $EventSet in the events
        // package under p, where BuildConfig is.
        assertTrue(generated("p/$A_EventAccessor.java").contains("class $A_EventAccessor extends p.events.$EventSet "));
        assertTrue(generated("p/$C_EventAccessor.java").contains("class $C_EventAccessor extends p.$A_EventAccessor "));
    }

    @Test
    void accessorMapSharesTheSdkMapOrIsIt() throws Exception {
        // Here BuildConfig sits in the SDK's own package, so the module map is the SDK map.
        process("ly/img/android/BuildConfig.java", "package ly.img.android;\nclass BuildConfig {}\n",
                "ly/img/android/A.java", "package ly.img.android;\n"
                        + "class A { @ly.img.sdk.android.annotations.OnEvent(E.X_ONE) void one() {} }\n");
        String map = generated("ly/img/android/events/$EventAccessorMap.java");
        // It creates the map instead of referring to another one.
        assertTrue(map.contains("classAccessorsMap = new HashMap<>();\n"));
        assertTrue(map.contains("classAccessorsMap.put(ly.img.android.A.class, ly.img.android.$A_EventAccessor.class);\n"));
    }

    @Test
    void roundWithoutBuildConfigWritesNothing() throws Exception {
        // Without BuildConfig getMainPackage gives null, and the processor only reports this.
        String messages = process("p/A.java", "package p;\nclass A { @ly.img.sdk.android.annotations.OnEvent(E.X_ONE) void one() {} }\n");
        assertTrue(messages.contains("No MainPackage found, module ignored"));
        assertEquals(0, countGenerated());
    }

    @Test
    void versionedScriptGetsItsAlias() throws Exception {
        String alias = Files.readString(example.resolve("com/example/app/rs/ScriptC_blur.java"));
        assertTrue(alias.contains("public class ScriptC_blur extends ScriptC_blur_v1_0_0 {\n"));
        assertTrue(alias.contains("    public ScriptC_blur(RenderScript rs) {\n        super(rs);\n"));
        // The alias was compiled in the same javac run as the versioned class.
        assertTrue(Files.exists(example.resolve("com/example/app/rs/ScriptC_blur.class")));
    }

    @Test
    void onlyVersionedScriptsOfAMarkedCompilationGetAnAlias() throws Exception {
        // Only two version numbers, so the name lacks the _vX_Y_Z form and gets no alias.
        process("p/ScriptC_blur_v1_0.java", "package p;\n@ly.img.sdk.android.annotations.RENDERSCRIPT_VERSION_MASTER\nclass ScriptC_blur_v1_0 {}\n");
        assertEquals(0, countGenerated());
        // The right form, but this compilation has no RENDERSCRIPT_VERSION_MASTER; out/gen is
        // shared, so the count covers both runs.
        process("q/ScriptC_blur_v1_0_0.java", "package q;\nclass ScriptC_blur_v1_0_0 {}\n");
        assertEquals(0, countGenerated());
    }

    /** Runs javac with output under out; the processors come from the service file, as for a module. */
    private static String javac(Path out, boolean mustCompile, List<String> arguments) throws Exception {
        List<String> args = new ArrayList<>(List.of("-processorpath", "target/classes",
                "-classpath", "target/classes" + File.pathSeparator + Paths.get(MainThread.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "-s", out.toString(), "-d", out.toString()));
        args.addAll(arguments);
        // javac does not create the output directory, and countGenerated walks it even when
        // nothing was written.
        Files.createDirectories(out);
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Output and errors go to one buffer; the exit code is 0 only when compilation succeeds.
        int exitCode = ToolProvider.getSystemJavaCompiler().run(null, messages, messages, args.toArray(new String[0]));
        if (mustCompile) {
            // On failure the compiler messages become the assertion message.
            assertEquals(0, exitCode, messages.toString());
        }
        return messages.toString();
    }

    /** Writes the named sources under out/src and runs the processors alone on them: what they write lands in out/gen. */
    private String process(String... namesAndSources) throws Exception {
        List<String> arguments = new ArrayList<>(List.of("-proc:only"));
        // Arguments come in pairs of path and source; an odd count throws on the missing source.
        for (int i = 0; i < namesAndSources.length; i += 2) {
            Path file = out.resolve("src").resolve(namesAndSources[i]);
            Files.createDirectories(file.getParent());
            // writeString returns the written path, which becomes a source argument.
            arguments.add(Files.writeString(file, namesAndSources[i + 1]).toString());
        }
        return javac(out.resolve("gen"), false, arguments);
    }

    private String generated(String name) throws Exception {
        return Files.readString(out.resolve("gen").resolve(name));
    }

    private long countGenerated() throws Exception {
        try (Stream<Path> files = Files.walk(out.resolve("gen"))) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    /** The generated method that starts with the given name, up to its closing brace. */
    private static String method(String source, String name) {
        // The leading space keeps the match from starting inside a longer name; a missing name
        // gives -1 and substring throws, failing the test.
        String body = source.substring(source.indexOf(" " + name));
        // Ends before the first closing brace at two-space indent, the method's own in the
        // generator's layout.
        return body.substring(0, body.indexOf("\n  }\n"));
    }
}

/*
 * Generates, for each class with @OnEvent methods, a source class $<Class>_EventAccessor in that
 * class's package, plus one $EventAccessorMap in the main package's events package that maps each
 * class to its accessor. process first walks all annotated methods and fills two maps keyed by the
 * declaring class's qualified name: the superclass each accessor extends, and per-key snippets of
 * call code. Event names are the keys, and the special keys "Variables" and "initCalls" hold field
 * declarations and the calls made when an object is added. It then renders each class's snippets
 * into source, writes it through the Filer and collects one put line per class for
 * createAccessorMap, which runs last. init must run first since it sets messager, filer and trees.
 */
package ly.img.android.processor;

import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import ly.img.sdk.android.annotations.OnEvent;

/**
 *         1. Delegate class for OnEvents
 *
 *         2. EventAccessorMap for bind of delegate and event.
 */
@SupportedAnnotationTypes("ly.img.sdk.android.annotations.OnEvent")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class OnEventsProcessor extends AbstractProcessor {

    /**
     * Placed after the part of an event name up to its first underscore to form the revert event
     * that each handler also listens to, unless ignoreReverts is set.
     */
    private final static String STATE_REVERT_EVENT = "STATE_REVERTED";
    /**
     * Added to event keys of handlers marked MainThread or UiThread, so they get their own
     * $EventCall_ interface and $callEvent_ method.
     */
    private final static String MAIN_THREAD_SUFFIX = "_MainThread";
    public static final String EVENT_ACCESSOR_MAP_CLASS_NAME = "$EventAccessorMap";
    /**
     * Package of the SDK's own accessor map and $EventCall_ interfaces; when the main package's
     * events package equals it, the generated map creates its HashMap instead of reusing this one.
     */
    public static final String EVENT_ACCESSOR_MAP_SUPER_CLASS_PACKAGE = "ly.img.android.events";
    private Filer filer;
    private Messager messager;
    private ProcessingEnvironment processingEnv;
    /**
     * Lets the tree scanners walk the source syntax of methods and classes.
     */
    private Trees trees;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        this.processingEnv = processingEnv;
        messager = processingEnv.getMessager();
        filer = processingEnv.getFiler();
        trees = Trees.instance(processingEnv);
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {

        // Without a main package there is nowhere to place $EventSet and $EventAccessorMap, so the
        // round is skipped and false leaves the annotation unclaimed.
        String mainPackage = StateEventsProcessor.getMainPackage(roundEnvironment);
        if (mainPackage == null) {
            messager.printMessage(Diagnostic.Kind.NOTE, "No MainPackage found, module ignored");
            return false;
        }

        // extendList maps a declaring class to its accessor's superclass; accessorMap maps it to
        // key to snippet, the key being an event name, an event name with _MainThread, "Variables"
        // or "initCalls".
        HashMap<String, String> extendList = new HashMap<>();
        HashMap<String, HashMap<String, AccessorValues>> accessorMap = new HashMap<>();
        for (ExecutableElement elem : ElementFilter.methodsIn(roundEnvironment.getElementsAnnotatedWith(OnEvent.class))) {
            TypeElement holderType = (TypeElement) elem.getEnclosingElement();
            String declaringClass = holderType.getQualifiedName().toString();
            // The superclass is resolved once per class, on its first annotated method.
            if (extendList.get(declaringClass) == null) {

                // If a superclass also has @OnEvent methods, the accessor extends that
                // superclass's accessor, so inherited handlers stay wired; e.g. com.app.Base gives
                // com.app.$Base_EventAccessor.
                String extendedClass = parseSuperClassWithOnEventAnnotations(holderType);
                if (extendedClass == null) {
                    extendedClass = mainPackage + ".events" + "." + "$EventSet";
                } else {
                    extendedClass = parsePackageName(extendedClass) + ".$" + parseClassName(extendedClass) + "_EventAccessor";
                }

                extendList.put(declaringClass, extendedClass);
            }

            boolean callOnMainThread = false;
            // Only these two support annotations, matched by exact name, send the handler to the
            // main thread.
            for (AnnotationMirror annotationMirror : elem.getAnnotationMirrors()) {
                if (annotationMirror.getAnnotationType().toString().equals("android.support.annotation.MainThread")
                        || annotationMirror.getAnnotationType().toString().equals("android.support.annotation.UiThread")
                        ) {
                    callOnMainThread = true;
                    break;
                }
            }

            HashMap<String, AccessorValues> accessorValuesMap = accessorMap.get(declaringClass);
            if (accessorValuesMap == null) {
                accessorValuesMap = new HashMap<>();
                accessorMap.put(declaringClass, accessorValuesMap);
            }

            OnEvent config = elem.getAnnotation(OnEvent.class);
            String methodCall = "    ";

            // Each argument is a getter named after the simple name of the parameter type; e.g. a
            // parameter of type com.app.EditorState gives "
            // object.onChange(getEditorState());\n".
            methodCall += "object." + elem.getSimpleName() + "(";

            int i = 0;
            for (VariableElement variableElement : elem.getParameters()) {

                TypeMirror typeMirror = variableElement.asType();
                methodCall += (i++ == 0 ? "" : ", ") + "get" + parseClassName(typeMirror.toString()) + "()";
            }
            methodCall += ");\n";


            // With a positive delay the direct call moves into a TimeOutObject field named after
            // the method, and each event instead calls setTimeOut; e.g. triggerDelay 300 on
            // onChange yields "onChange.setTimeOut(300, object);".
            if (config.triggerDelay() > 0) {

                AccessorValues variableValues = accessorValuesMap.get("Variables");
                variableValues = variableValues != null ? variableValues : new AccessorValues();
                variableValues.methodSource
                        += "  private TimeOutObject<" + declaringClass + "> " + elem.getSimpleName() + " = \n  new TimeOutObject<" + declaringClass + ">().setCallback(" +
                        "new TimeOutObject.Callback<" + declaringClass + ">() {\n" +
                        "    @Override\n" +
                        "    public void onTimeOut(" + declaringClass + " object) {\n" + methodCall +
                        "    }\n" +
                        "  });\n"
                ;

                methodCall = "    " + elem.getSimpleName() + ".setTimeOut(" + config.triggerDelay() + ", object);\n";

                accessorValuesMap.put("Variables", variableValues);
            }

            // A set, so a handler is added to a revert event once even when several of its events
            // share the same prefix.
            Set<String> revertEvents = new HashSet<String>();

            ArrayList<String> events = parseOnEventAnnotationNames(elem);
            // Appending the suffix reassigns the loop variable only; events keeps the plain names
            // that the initStates checks below use.
            for (String event : events) {

                if (callOnMainThread) {
                    event += MAIN_THREAD_SUFFIX;
                }

                AccessorValues eventValues = accessorValuesMap.get(event);
                if (eventValues == null) {
                    accessorValuesMap.put(event, eventValues = new AccessorValues());
                }

                // Every handler on an event appends its call, so calls run in the order the
                // methods were visited.
                eventValues.methodSource += methodCall;

                if (!config.ignoreReverts()) {
                    // Add to the revertEvents set
                    String revertEvent = event.substring(0, event.indexOf("_") + 1) + STATE_REVERT_EVENT;
                    if (callOnMainThread) {
                        revertEvent += MAIN_THREAD_SUFFIX;
                    }
                    revertEvents.add(revertEvent);
                }
            }

            // Created for every class even when no method asks for init calls, so the add()
            // generator below can read it without a null check.
            AccessorValues initEventValues = accessorValuesMap.get("initCalls");
            if (initEventValues == null) {
                accessorValuesMap.put("initCalls", initEventValues = new AccessorValues());
            }
            if (config.doInitCall()) {
                // Emits "if (initStates[A] || initStates[B])" over the plain event names, so the
                // handler runs once at add time if any of its events has an init state set.
                initEventValues.methodSource += "    if (";

                i = 0;
                for (String event : events) {
                    initEventValues.methodSource += (i++ == 0 ? "" : " || ") + "initStates[" + event + "]";
                }
                // Ends the condition line so the next statement is the if's body; for main-thread
                // handlers that is the whole runOnMainThread call.
                initEventValues.methodSource += ")\n  ";

                if (callOnMainThread) {
                    initEventValues.methodSource += "    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {\n" +
                            "      @Override\n" +
                            "      public void run() {\n" + methodCall +
                            "      }\n" +
                            "    });\n";
                } else {
                    initEventValues.methodSource += methodCall;
                }
            }

            // Revert events get the same call, or setTimeOut, as the handler's normal events.
            for (String event : revertEvents) {
                AccessorValues eventValues = accessorValuesMap.get(event);
                if (eventValues == null) {
                    accessorValuesMap.put(event, eventValues = new AccessorValues());
                }

                eventValues.methodSource += methodCall;
            }

        }

        // Accumulates one classAccessorsMap.put line per declaring class for the static block of
        // $EventAccessorMap.
        String classAccessorMapPuts = "";
        for (Map.Entry<String, HashMap<String, AccessorValues>> accessorMapEntry : accessorMap.entrySet()) {

            String declaringClass = accessorMapEntry.getKey();

            String packageName = parsePackageName(declaringClass);
            String className = parseClassName(declaringClass);
            String accessorClassName = "$" + className + "_EventAccessor";

            HashMap<String, AccessorValues> accessorValuesMap = accessorMapEntry.getValue();

            String interfacesSource = "";

            int i = 0;
            // Each event key becomes an implemented $EventCall_<key><Class> interface, paired with
            // the $callEvent_<key> method generated below; HashMap iteration leaves their order
            // unfixed.
            for (String event : accessorValuesMap.keySet()) {
                if (event.equals("initCalls") || event.equals("Variables")) {
                    continue;
                }

                interfacesSource += (i++ == 0 ? "implements\n" : ",\n") +
                        (EVENT_ACCESSOR_MAP_SUPER_CLASS_PACKAGE + "." + "$EventCall_" + event) + "<" + className + ">";
            }

            String extendsFrom = extendList.get(declaringClass);

            // add() casts to the declaring class, registers it through super.add and then runs the
            // initCalls snippet, which refers to object and initStates.
            String accessorSource =
                    "package " + packageName + ";\n" +
                            "import ly.img.android.sdk.utils.ThreadUtils;" +
                            "import ly.img.android.sdk.utils.TimeOutObject;\n" +
                            "@Deprecated\n" +
                            "public class " + accessorClassName + " extends " + extendsFrom + " " + interfacesSource + " {\n" +
                            "  @Override\n" +
                            "  public synchronized void add(final Object rawObject) {\n" +
                            "    final " + className + " object = (" + className + ") rawObject;\n" +
                            "    super.add(object);\n"
                            // init calls
                            + accessorValuesMap.get("initCalls").methodSource
                            + "  }\n";

            AccessorValues variableValues = accessorValuesMap.get("Variables");
            if (variableValues != null) {
                accessorSource += variableValues.methodSource;
            }

            // One $callEvent_<key>(Class object) method per event key, whose body is that key's
            // concatenated calls.
            for (Map.Entry<String, AccessorValues> accessorValues : accessorValuesMap.entrySet()) {
                if (accessorValues.getKey().equals("initCalls") || accessorValues.getKey().equals("Variables")) {
                    continue;
                }

                accessorSource += "  @Override\n" +
                        "  public void $callEvent_" + accessorValues.getKey() + "(" + className + " object) {\n" +
                        accessorValues.getValue().methodSource +
                        "  }\n";
            }

            accessorSource += "}";

            classAccessorMapPuts +=
                    "    classAccessorsMap.put(" + declaringClass + ".class, " + packageName + "." + accessorClassName + ".class);\n";

            // Generate Class file
            try {
                messager.printMessage(Diagnostic.Kind.NOTE, "generate: Events enum");
                JavaFileObject source = filer.createSourceFile(packageName + "." + accessorClassName);
                //noinspection ResultOfMethodCallIgnored
                source.delete();

                Writer writer = source.openWriter();
                writer.write(accessorSource);
                writer.flush();
                writer.close();
            } catch (IOException ex) {
            }
        }

        // Runs even when this round found no annotated methods, then with no put lines.
        createAccessorMap(mainPackage, classAccessorMapPuts, roundEnvironment);

        return true;
    }

    /**
     * Writes $EventAccessorMap into the main package's events package, holding the
     * class-to-accessor map and a static block that fills it.
     */
    private void createAccessorMap(String mainPackage, String classAccessorMapPuts, RoundEnvironment roundEnvironment) {

        String packagePath = mainPackage + ".events";

        String accessorMapSource = "package " + packagePath + ";\n"
                + "import java.util.HashMap;\n"
                + "@ly.img.sdk.android.annotations.EventDispatcher\n"
                + "public final class " + EVENT_ACCESSOR_MAP_CLASS_NAME + "{\n";

        accessorMapSource += "  public static final HashMap<Class<?>, Class<?>> classAccessorsMap = ";
        // Only the SDK's own events package creates the HashMap; any other main package points at
        // the SDK's map, so every module adds to one shared map.
        if (packagePath.equals(EVENT_ACCESSOR_MAP_SUPER_CLASS_PACKAGE)) {
            accessorMapSource += "new HashMap<>();\n";
        } else {
            accessorMapSource += EVENT_ACCESSOR_MAP_SUPER_CLASS_PACKAGE + "." + EVENT_ACCESSOR_MAP_CLASS_NAME + ".classAccessorsMap;\n";
        }


        // Other $EventAccessorMap classes found in events packages, whose entries must be
        // registered before this one's.
        Set<TypeElement> eventAccessorClasses =
                StateEventsProcessor.searchClassSource(processingEnv, roundEnvironment, "events", EVENT_ACCESSOR_MAP_CLASS_NAME);


        String staticCallerInitDummies = "";
        for (Element rootElement : eventAccessorClasses) {
            String elementName = rootElement.toString();
            // Reading a static field of each found class forces its initialization first, so its
            // static puts run before this class's puts.
            staticCallerInitDummies += elementName + ".classAccessorsMap.size();\n";
        }

        accessorMapSource += "  static {\n" +
                staticCallerInitDummies +
                classAccessorMapPuts +
                "  }\n" +
                "}";

        writeClassFile(packagePath + "." + EVENT_ACCESSOR_MAP_CLASS_NAME, accessorMapSource);

    }

    /**
     * An IOException is printed and reported as a NOTE, not an error, so compilation goes on
     * without this class.
     */
    private void writeClassFile(String className, String source) {

        try {
            messager.printMessage(Diagnostic.Kind.NOTE, "generate: Event delegate class " + className);
            JavaFileObject sourceFile = filer.createSourceFile(className);
            //noinspection ResultOfMethodCallIgnored
            sourceFile.delete();

            Writer writer = sourceFile.openWriter();
            writer.write(source);
            writer.flush();
            writer.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            messager.printMessage(Diagnostic.Kind.NOTE, "ERROR in: class '" + className + "' not generated");

        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.C" gives "C"; a name with no dot comes back
     * whole.
     */
    private String parseClassName(String classPath) {
        String[] pack = classPath.split("[.]");
        return pack[pack.length - 1];
    }

    /**
     * Joins all dot-separated parts but the last, e.g. "a.b.C" gives "a.b"; a name with no dot
     * gives "".
     */
    private String parsePackageName(String classPath) {
        String[] pack = classPath.split("[.]");
        String packageName = "";

        int l = pack.length - 1;
        for (int i = 0; i < l; i++) {
            if (i == 0) {
                packageName += pack[i];
            } else {
                packageName += "." + pack[i];
            }
        }
        return packageName;
    }


    /**
     * Returns the event names that OnEventAnnotationTreeScanner collects from the method's source
     * tree.
     */
    private ArrayList<String> parseOnEventAnnotationNames(ExecutableElement  executableElement) {
        OnEventAnnotationTreeScanner codeScanner = new OnEventAnnotationTreeScanner();
        TreePath tp = trees.getPath(executableElement);
        codeScanner.scan(tp, trees);
        return codeScanner.getEvents();
    }

    /**
     * Returns the superclass name that SuperClassTreeScanner finds in the class's source tree, or
     * null, which process replaces with $EventSet.
     */
    private String parseSuperClassWithOnEventAnnotations(Element typeElement) {
        SuperClassTreeScanner codeScanner = new SuperClassTreeScanner();
        TreePath tp = trees.getPath(typeElement);
        codeScanner.scan(tp, trees);
        return codeScanner.getSuperClassWithOnEventAnnotations();
    }


    /**
     * Snippet text built up per key by string appends, so visit order is the order in the
     * generated code.
     */
    private static final class AccessorValues {
        String methodSource = "";
    }

}

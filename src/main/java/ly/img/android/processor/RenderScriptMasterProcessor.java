/*
 * Generates, for each root class whose simple name looks like a versioned RenderScript binding
 * such as ScriptC_blur_v1_2_3, a subclass in the same package named without the version suffix
 * (ScriptC_blur). The subclass's only constructor passes a RenderScript to super. process first
 * collects the matching classes, then builds each alias as a source string and writes it through
 * writeClassFile. init must run first to set messager and filer.
 */
package ly.img.android.processor;

import com.sun.source.util.Trees;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

@SupportedAnnotationTypes("ly.img.sdk.android.annotations.RENDERSCRIPT_VERSION_MASTER")
@SupportedSourceVersion(SourceVersion.RELEASE_7)
public class RenderScriptMasterProcessor extends AbstractProcessor {

    private Messager messager;
    private Filer filer;

    private Trees trees;
    private ProcessingEnvironment processingEnv;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        this.processingEnv = processingEnv;
        messager = processingEnv.getMessager();
        filer = processingEnv.getFiler();
        trees = Trees.instance(processingEnv);
    }

    private static final class EventInfo {
        String name;
        int id;
        public EventInfo(String name, int value) {
            this.name = name;
            this.id = value;
        }
    }

    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {

        List<TypeElement> scriptCBindings = new ArrayList<TypeElement>();
        for (Element rootElement : roundEnvironment.getRootElements()) {
            String name = rootElement.getSimpleName().toString();
            // matches needs the whole name to fit: ScriptC, underscore-separated parts, then _v
            // with three single digits; "ScriptC_blur_v1_2_3" matches, "ScriptC_blur_v10_2_3" does
            // not.
            if ( name.matches("ScriptC([_][^_]*)*_v[0-9]_[0-9]_[0-9]\\z") && rootElement instanceof TypeElement) {
                scriptCBindings.add((TypeElement) rootElement);
            }
        }


        // Alias names lack the version suffix, so when they come back as root elements in a later
        // round they do not match and are not aliased again.
        for (TypeElement rootElement : scriptCBindings) {
            String declaringClass = rootElement.getQualifiedName().toString();
            String packageName = parsePackageName(declaringClass);
            String oldName = parseClassName(declaringClass);

            // Strips the suffix, e.g. "ScriptC_blur_v1_2_3" becomes "ScriptC_blur".
            String aliasName = oldName.replaceAll("_v[0-9]_[0-9]_[0-9]\\z","");
            if (!oldName.equals(aliasName)) {

                // The alias extends the versioned class and only forwards the RenderScript
                // constructor, so callers can name the binding without its version.
                String source =
                        "package " + packageName + ";\n" +
                        "import android.support.v8.renderscript.RenderScript;\n" +
                        "/**\n * Auto generated Renderscript file alias without the version number\n */\n" +
                        "public class " + aliasName + " extends " + oldName + " {\n" +
                        "    public " + aliasName + "(RenderScript rs) {\n" +
                        "        super(rs);\n" +
                        "    }\n" +
                        "}";
                writeClassFile(packageName + "." + aliasName, source);
            }

        }

        // The scan uses all root elements, not annotated ones, so aliases are made each round;
        // true claims the supported annotation.
        return true;
    }

    /**
     * An IOException is printed and reported as a NOTE, not an error, so compilation goes on
     * without the alias.
     */
    private void writeClassFile(String className, String source) {

        try {
            messager.printMessage(Diagnostic.Kind.NOTE,  "generate: Renderscript alias class " + className);
            JavaFileObject sourceFile = filer.createSourceFile(className);
            //noinspection ResultOfMethodCallIgnored
            sourceFile.delete();

            Writer writer = sourceFile.openWriter();
            writer.write(source);
            writer.flush();
            writer.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            messager.printMessage(Diagnostic.Kind.NOTE,  "ERROR in: class '"+className+"' not generated");

        }
    }
    
    /**
     * Returns the text after the last dot, e.g. "a.b.C" gives "C".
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



    private static final class AccessorValues {
        String methodSource = "";
    }

}

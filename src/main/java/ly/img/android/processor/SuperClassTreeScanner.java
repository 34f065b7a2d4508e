package ly.img.android.processor;

import com.sun.source.tree.ClassTree;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;

import ly.img.sdk.android.annotations.OnEvent;

/**
 * Finds the nearest superclass of the scanned class that declares @OnEvent methods: its accessor is the one to extend.
 */
public class SuperClassTreeScanner extends TreePathScanner<Void, Trees> {

    private String superClassWithOnEventAnnotations;

    public String getSuperClassWithOnEventAnnotations() {
        return superClassWithOnEventAnnotations;
    }

    @Override
    public Void visitClass(ClassTree classTree, Trees trees) {
        // Only the scanned class's own chain, not the classes nested in it
        TypeMirror superClass = ((TypeElement) trees.getElement(getCurrentPath())).getSuperclass();
        // The chain ends above Object, whose superclass is not a DeclaredType.
        while (superClass instanceof DeclaredType) {
            TypeElement superElement = (TypeElement) ((DeclaredType) superClass).asElement();
            for (ExecutableElement method : ElementFilter.methodsIn(superElement.getEnclosedElements())) {
                // Only methods declared in that class count, so for C extends B extends A, where
                // only A has them, A is found.
                if (method.getAnnotation(OnEvent.class) != null) {
                    superClassWithOnEventAnnotations = superElement.getQualifiedName().toString();
                    return null;
                }
            }
            superClass = superElement.getSuperclass();
        }
        return null;
    }
}

/*
 * Collects the event constants named in a method's @OnEvent by walking the annotation's source
 * tree, not its resolved values, so a name counts even when its constant cannot be resolved.
 * visitMethod limits the walk to the modifiers, and visitAnnotation then reads value, whether
 * written positionally or as value =, and whether one name or a braced list. Only the last
 * identifier of each name is kept, so E.X_ONE and a statically imported X_ONE both give X_ONE.
 */
package ly.img.android.processor;

import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.NewArrayTree;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the event names of a method's @OnEvent from its source, as the constants' names written there:
 * the constants' class may be generated later in the same compilation.
 */
public class OnEventAnnotationTreeScanner extends TreePathScanner<Void, Trees> {

    /**
     * Never cleared, so one scanner used on several methods returns all their names together.
     */
    private final ArrayList<String> events = new ArrayList<>();

    public ArrayList<String> getEvents() {
        return events;
    }

    /**
     * Parameters and the body are not scanned, so annotations there add no names.
     */
    @Override
    public Void visitMethod(MethodTree methodTree, Trees trees) {
        // Only the method's own annotations, not those in its body
        return scan(methodTree.getModifiers(), trees);
    }

    @Override
    public Void visitAnnotation(AnnotationTree annotationTree, Trees trees) {
        String annotationName = annotationTree.getAnnotationType().toString();
        // Compares the name as written, so both @OnEvent and the fully qualified form pass;
        // others, such as @MainThread, return without reading their arguments.
        if (!annotationName.equals("OnEvent") && !annotationName.endsWith(".OnEvent")) {
            return null;
        }
        for (ExpressionTree argument : annotationTree.getArguments()) {
            if (argument instanceof AssignmentTree) {
                // Named arguments such as triggerDelay = 100 or doInitCall = false carry no event
                // names.
                if (!((AssignmentTree) argument).getVariable().toString().equals("value")) {
                    continue;
                }
                argument = ((AssignmentTree) argument).getExpression();
            }
            // value = {A, B} gives a NewArrayTree; a single name is wrapped so both cases share
            // the loop below.
            List<? extends ExpressionTree> names = argument instanceof NewArrayTree
                    ? ((NewArrayTree) argument).getInitializers() : Collections.singletonList(argument);
            // Other expressions, such as string literals, add nothing.
            for (ExpressionTree name : names) {
                if (name instanceof MemberSelectTree) {
                    // AppEvents.EditorShowState_IMAGE_RECT keeps only EditorShowState_IMAGE_RECT.
                    events.add(((MemberSelectTree) name).getIdentifier().toString());
                } else if (name instanceof IdentifierTree) {
                    events.add(((IdentifierTree) name).getName().toString());
                }
            }
        }
        return null;
    }
}

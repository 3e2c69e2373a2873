package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

import com.google.common.collect.Ordering;

import java.util.Comparator;

/**
 * A keyword modifier or an annotation of a declaration, with the type it stands for.
 */
public abstract class ModifierOrAnnotation implements AstNode {
    /**
     * Orders by the byte code name of the type, which is what the emitted values are named by.
     */
    public static final Comparator<ModifierOrAnnotation> NAME_COMPARATOR = new Comparator<ModifierOrAnnotation>() {
        @Override
        public int compare(ModifierOrAnnotation left, ModifierOrAnnotation right) {
            // Both types must be set before comparing. Only a null byte code name is handled, and
            // it sorts before every other name.
            return Ordering.natural().nullsFirst().compare(left.getType().getByteCodeName(),
                    right.getType().getByteCodeName());
        }
    };

    /**
     * This is null until setType is called.
     */
    private ModifierOrAnnotationTypeInfo type;

    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    public void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    /**
     * The parameter of that name, or null when there is none.
     */
    public abstract AnnotationParameter getParameter(String name);
}

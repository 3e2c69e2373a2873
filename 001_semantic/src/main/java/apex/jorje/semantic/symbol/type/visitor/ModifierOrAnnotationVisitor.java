/*
 * Dispatches on whether a modifier-or-annotation type is a standard annotation or a modifier,
 * returning a caller-chosen result.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

public interface ModifierOrAnnotationVisitor<T> {
    T visit(StandardAnnotationTypeInfo annotation);

    T visit(ModifierTypeInfo modifier);
}

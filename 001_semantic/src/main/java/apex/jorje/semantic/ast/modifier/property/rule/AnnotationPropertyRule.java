/*
 * Sets the contract for every annotation property check: the value types a rule applies to, and a
 * validation step that records problems on the parameter through the scope's errors.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;

import java.util.Set;

/**
 * A validation rule that applies to an annotation property
 */
public interface AnnotationPropertyRule {

    Set<AnnotationProperty.Type> getAllowedTypes();

    void validate(SymbolResolver symbols, ValidationScope scope, AnnotationParameter parameter);
}

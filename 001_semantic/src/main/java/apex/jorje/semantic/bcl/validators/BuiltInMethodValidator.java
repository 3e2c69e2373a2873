/*
 * Common contract for validators of built-in method calls: each receives the symbol resolver, the
 * validation scope whose errors it marks, and the call expression.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface BuiltInMethodValidator {

    void validate(
            final SymbolResolver symbols,
            final ValidationScope scope,
            final MethodCallExpression expression
    );
}

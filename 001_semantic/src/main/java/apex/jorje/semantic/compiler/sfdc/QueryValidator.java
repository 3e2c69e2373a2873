/*
 * Declares host-supplied validation of SOQL and SOSL expressions. Each method receives the symbol
 * resolver and the current validation scope, and returns a String result.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface QueryValidator {
    @SfdcCalled
    String validateSoql(SymbolResolver symbolResolver, ValidationScope scope, SoqlExpression expr);

    /**
     * @see #validateSoql
     */
    @SfdcCalled
    String validateSosl(SymbolResolver symbolResolver, ValidationScope scope, SoslExpression expr);
}

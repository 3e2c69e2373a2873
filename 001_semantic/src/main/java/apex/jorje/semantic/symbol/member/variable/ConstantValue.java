package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.common.util.StringUtil;

/**
 * The compile-time constant of a field initializer, as written into the class file for static
 * final fields. Fields are emitted with boxed types, and the class file format only allows a
 * constant on a reference-typed field when it is a String, so only a string literal initializer
 * counts as a constant.
 */
public class ConstantValue {
    /**
     * Only the static get is used; the class is never instantiated.
     */
    private ConstantValue() {
    }

    /**
     * The constant, or null when there is no initializer or it is not a string literal.
     */
    public static Object get(Optional<Expr> assignment) {
        // No initializer means no constant.
        if (!(assignment instanceof Optional.Some)) {
            return null;
        }
        Expr expr = ((Optional.Some<Expr>) assignment).value;
        // Only a bare literal counts. Any other expression gives null, even one built only from
        // string literals.
        if (expr instanceof Expr.LiteralExpr) {
            Literal literal = ((Expr.LiteralExpr) expr).literal;
            if (literal instanceof Literal.StringLiteral) {
                // The literal is unescaped, so the constant holds the string's value rather than
                // its source text.
                return StringUtil.unescape(((Literal.StringLiteral) literal).literal);
            }
        }
        return null;
    }
}

package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;

/**
 * Whether an expression stands alone as a statement (or as a for-loop update). A top-level
 * expression leaves no value on the stack.
 */
public enum TopLevel {
    YES,
    NO;

    /**
     * Only expressions with an effect may stand alone: assignments, increments and decrements,
     * method calls and object creation.
     */
    public static boolean canBeTopLevel(Expr expr) {
        // A null expression gives false rather than failing.
        return expr != null && expr.match(new Expr.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(Expr.AssignmentExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.PostfixExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.PrefixExpr x) {
                // Only ++x and --x have an effect; other prefix operators such as negation only
                // compute a value.
                return x.op instanceof PrefixOp.PrefixInc || x.op instanceof PrefixOp.PrefixDec;
            }

            @Override
            public Boolean _case(Expr.MethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.JavaMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.SuperMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.ThisMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.NewExpr x) {
                return true;
            }

            @Override
            protected Boolean _default(Expr x) {
                // Everything else, such as literals, variables and binary operators, is rejected
                // as a statement.
                return false;
            }
        });
    }
}

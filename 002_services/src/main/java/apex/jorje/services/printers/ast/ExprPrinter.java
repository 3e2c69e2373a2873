/*
 * Turns an expression tree back into source text, adding parentheses only where the ranks from
 * ExprPrecedenceComparator require them. print scores the node once, then a match block formats
 * each kind, handing operators, types, literals, queries and argument lists to printers from the
 * factory. Operands go through bracket, which scores the child, compares it with the parent's rank
 * and recurses into print, so the two methods call each other down the tree. Each case chooses per
 * operand whether a tie forces parentheses, which is how associativity is expressed.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class ExprPrinter implements Printer<Expr> {

    private final PrinterFactory factory;

    public ExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    /**
     * Prints an optional qualifier followed by a dot, or nothing when it is absent. The qualifier
     * is compared with its own score, so the comparison is 0 with ties unbracketed, and bracket
     * adds no parentheses here.
     */
    private String printDottedExpr(Optional<DottedExpr> x, final PrintContext ctx) {
        return x.match(new Optional.MatchBlock<DottedExpr, String>() {
            @Override
            public String _case(Optional.Some<DottedExpr> x) {
                final Integer score = ExprPrecedenceComparator.INSTANCE.score(x.value.expr);
                return bracket(x.value.expr, score, false, ctx) + ".";
            }

            @Override
            public String _case(Optional.None<DottedExpr> x) {
                return "";
            }
        });
    }

    @Override
    public String print(final Expr x, final PrintContext ctx) {
        // Scored once up front and captured by every case below as the parent rank passed to
        // bracket.
        final Integer score = ExprPrecedenceComparator.INSTANCE.score(x);
        return x.match(new Expr.MatchBlock<String>() {

            // The left side brackets on a tie but the right side does not, so a = b = c prints
            // without parentheses, while a nested assignment on the left is wrapped.
            @Override
            public String _case(Expr.AssignmentExpr x) {
                return bracket(x.left, score, true, ctx) + " " + factory.assignmentOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, false, ctx);
            }

            // Only the condition brackets on a tie, so a ternary in either branch prints bare, as
            // in a ? b : c ? d : e.
            @Override
            public String _case(Expr.TernaryExpr x) {
                return bracket(x.condition, score, true, ctx) + " ? " + bracket(x.trueExpr, score, false, ctx) + " : " + bracket(x.falseExpr, score, false, ctx);
            }

            // A space separates two stacked prefix operators so their symbols are not printed
            // touching. An operand ranked below prefix, such as a sum, gets parentheses.
            @Override
            public String _case(Expr.PrefixExpr x) {
                return factory.prefixOpPrinter().print(x.op, ctx) + (x.expr instanceof Expr.PrefixExpr ? " " : "") + bracket(x.expr, score, false, ctx);
            }

            @Override
            public String _case(Expr.BinaryExpr x) {
                // The right operand brackets on ties and the left does not; for example (a + b) +
                // c prints as a + b + c while a - (b + c) keeps its parentheses.
                return bracket(x.left, score, false, ctx) + " " + factory.binaryOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, true, ctx);
            }

            // The operand brackets on ties, so a comparison or another instanceof (rank 5) is
            // wrapped. The type is printed with no precedence check.
            @Override
            public String _case(Expr.InstanceOf x) {
                return bracket(x.expr, score, true, ctx) + " instanceof " + factory.typeRefPrinter().print(x.type, ctx);
            }

            // Follows the same rule as binary expressions. An And whose left operand is an And
            // prints flat, while an Or as the right operand of an Or keeps its parentheses.
            @Override
            public String _case(Expr.BooleanExpr x) {
                return bracket(x.left, score, false, ctx) + " " + factory.booleanOpPrinter().print(x.op, ctx) + " " + bracket(x.right, score, true, ctx);
            }

            @Override
            public String _case(Expr.TriggerVariableExpr x) {
                return "Trigger." + factory.identifierPrinter().print(x.variable, ctx);
            }

            @Override
            public String _case(Expr.PackageVersionExpr x) {
                return "Package.Version." + x.version.match(new VersionRef.MatchBlock<String>() {

                    @Override
                    public String _case(VersionRef.StructuredVersion x) {
                        return x.major + "." + x.minor;
                    }

                    @Override
                    public String _case(VersionRef.RequestVersion x) {
                        return "Request";
                    }
                });
            }

            // The operand is compared against rank 10, so primary operands print bare and lower
            // ones, such as a prefix expression, are parenthesised.
            @Override
            public String _case(Expr.PostfixExpr x) {
                return bracket(x.expr, score, false, ctx) + factory.postfixOpPrinter().print(x.op, ctx);
            }

            // The array operand must be primary (11) to print bare, so (a + b)[i] keeps its
            // parentheses. The index goes straight to print because the square brackets already
            // delimit it.
            @Override
            public String _case(Expr.ArrayExpr x) {
                return bracket(x.expr, score, false, ctx) + "[" + print(x.index, ctx) + "]";
            }

            @Override
            public String _case(Expr.VariableExpr x) {
                return printDottedExpr(x.dottedExpr, ctx) + factory.dottedIdentifier().print(x.names, ctx);
            }

            @Override
            public String _case(Expr.MethodCallExpr x) {
                return printDottedExpr(x.dottedExpr, ctx) + factory.dottedIdentifier().print(x.names, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.JavaMethodCallExpr x) {
                return "java : " + factory.dottedIdentifier().print(x.names, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.JavaVariableExpr x) {
                return "java : " + factory.dottedIdentifier().print(x.names, ctx);
            }

            @Override
            public String _case(Expr.SuperMethodCallExpr x) {
                return "super(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.SuperVariableExpr x) {
                return "super";
            }

            @Override
            public String _case(Expr.ThisMethodCallExpr x) {
                return "this(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }

            @Override
            public String _case(Expr.ThisVariableExpr x) {
                return "this";
            }

            @Override
            public String _case(Expr.ClassRefExpr x) {
                return factory.typeRefPrinter().print(x.type, ctx) + ".class";
            }

            @Override
            public String _case(Expr.LiteralExpr x) {
                return factory.literalPrinter().print(x.literal, ctx);
            }

            @Override
            public String _case(Expr.NewExpr x) {
                return "new " + factory.objectCreatorPrinter().print(x.creator, ctx);
            }

            // Parentheses already in the tree are reproduced with a space inside each one.
            @Override
            public String _case(Expr.NestedExpr x) {
                return "( " + print(x.expr, ctx) + " )";
            }

            @Override
            public String _case(Expr.SoqlExpr x) {
                return "[" + factory.queryPrinter().print(x.query, ctx) + "]";
            }

            @Override
            public String _case(Expr.SoslExpr x) {
                return "[" + factory.searchPrinter().print(x.search, ctx) + "]";
            }
        });
    }

    /**
     * Wraps expr when it ranks lower than the parent, or equal when bracketOnEquals is set. For
     * example, under a multiplication (8) an addition operand (7) becomes (a + b), while a
     * multiplication under an addition prints bare.
     */
    private String bracket(final Expr expr, final Integer outerPrecedence, final boolean bracketOnEquals, final PrintContext ctx) {
        final Integer innerPrecedence = ExprPrecedenceComparator.INSTANCE.score(expr);
        final int comparison = innerPrecedence.compareTo(outerPrecedence);
        final boolean needsBracket = comparison < 0 || (comparison == 0 && bracketOnEquals);
        return needsBracket ? "(" + print(expr, ctx) + ")" : print(expr, ctx);
    }
}

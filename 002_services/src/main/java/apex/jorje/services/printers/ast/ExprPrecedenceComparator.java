/*
 * Ranks each expression node by how tightly it binds, from 0 for assignment up to 11 for primary
 * forms such as variables, literals, calls and nested expressions, and orders expressions by that
 * rank. score does the work through nested match blocks: the expression kind picks the rank,
 * except that binary and boolean expressions defer to their operator. ExprPrinter uses score to
 * decide where parentheses go, treating a higher number as binding tighter.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;

import java.util.Comparator;

public class ExprPrecedenceComparator implements Comparator<Expr> {

    /**
     * Ranks run from 11 down to 0 with no gaps and no repeats among these constants, and several
     * kinds and operators share a rank. Bracketing in ExprPrinter uses only their relative order
     * through compareTo.
     */
    private static final Integer PRIMARY = 11;
    private static final Integer POSTFIX = 10;
    private static final Integer PREFIX = 9;
    private static final Integer MULTIPLY_DIVIDE = 8;
    private static final Integer ADD_SUBTRACT = 7;
    private static final Integer SHIFT = 6;
    private static final Integer COMPARISON = 5;
    private static final Integer BITWISE = 4;
    private static final Integer AND = 3;
    private static final Integer OR = 2;
    private static final Integer TERNARY = 1;
    private static final Integer ASSIGNMENT = 0;

    /**
     * Shared instance; the private constructor keeps it the only one, and the comparator holds no
     * state.
     */
    public static final ExprPrecedenceComparator INSTANCE = new ExprPrecedenceComparator();

    private ExprPrecedenceComparator() {
    }

    /**
     * Orders by score alone, so different kinds with the same rank compare as equal. For example,
     * a multiplication and a division both score 8 and compare to 0, while an assignment (0) sorts
     * before a literal (11).
     */
    @Override
    public int compare(Expr l, Expr r) {
        final Integer scoreL = score(l);
        final Integer scoreR = score(r);
        return scoreL.compareTo(scoreR);
    }

    /**
     * Each case below returns one of the constant fields, so a matched expression never yields
     * null.
     */
    public Integer score(Expr expr) {
        return expr.match(new Expr.MatchBlock<Integer>() {

            @Override
            public Integer _case(Expr.AssignmentExpr x) {
                return ASSIGNMENT;
            }

            @Override
            public Integer _case(Expr.TernaryExpr x) {
                return TERNARY;
            }

            // Arithmetic, shift and bitwise nodes are ranked by operator: multiplication and
            // division score 8, addition and subtraction 7, the three shifts 6, and xor, and, or
            // all 4.
            @Override
            public Integer _case(Expr.BinaryExpr x) {
                return x.op.match(new BinaryOp.MatchBlock<Integer>() {

                    @Override
                    public Integer _case(BinaryOp.Addition x) {
                        return ADD_SUBTRACT;
                    }

                    @Override
                    public Integer _case(BinaryOp.Subtraction x) {
                        return ADD_SUBTRACT;
                    }

                    @Override
                    public Integer _case(BinaryOp.Multiplication x) {
                        return MULTIPLY_DIVIDE;
                    }

                    @Override
                    public Integer _case(BinaryOp.Division x) {
                        return MULTIPLY_DIVIDE;
                    }

                    @Override
                    public Integer _case(BinaryOp.LeftShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.SignedRightShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.UnsignedRightShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseXor x) {
                        return BITWISE;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseAnd x) {
                        return BITWISE;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseOr x) {
                        return BITWISE;
                    }
                });
            }

            // instanceof shares rank 5 with the non-logical boolean operators, so a comparison
            // nested in a comparison counts as a tie.
            @Override
            public Integer _case(Expr.InstanceOf x) {
                return COMPARISON;
            }

            // Only And and Or get their own ranks (3 and 2). Every other boolean operator falls
            // through the default case to COMPARISON, so a new boolean operator needs no change
            // here unless it should rank differently.
            @Override
            public Integer _case(Expr.BooleanExpr x) {
                return x.op.match(new BooleanOp.MatchBlockWithDefault<Integer>() {

                    @Override
                    protected Integer _default(BooleanOp x) {
                        return COMPARISON;
                    }

                    @Override
                    public Integer _case(BooleanOp.And x) {
                        return AND;
                    }

                    @Override
                    public Integer _case(BooleanOp.Or x) {
                        return OR;
                    }
                });
            }

            @Override
            public Integer _case(Expr.TriggerVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.PackageVersionExpr x) {
                return PRIMARY;
            }

            // Prefix (9) ranks below postfix (10). A postfix operand under a prefix operator
            // therefore prints bare, while a prefix operand under a postfix operator is
            // parenthesised.
            @Override
            public Integer _case(Expr.PrefixExpr x) {
                return PREFIX;
            }

            @Override
            public Integer _case(Expr.PostfixExpr x) {
                return POSTFIX;
            }

            @Override
            public Integer _case(Expr.VariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ArrayExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.MethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.JavaMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.JavaVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SuperMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SuperVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ThisMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ThisVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ClassRefExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.LiteralExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.NewExpr x) {
                return PRIMARY;
            }

            // A nested expression scores PRIMARY, so an expression already parenthesised in the
            // tree is never wrapped again.
            @Override
            public Integer _case(Expr.NestedExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SoqlExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SoslExpr x) {
                return PRIMARY;
            }
        });
    }

}

/*
 * Models every expression form as twenty-four final nested subclasses of Expr, each holding
 * sub-expressions, operator objects, names, or embedded Query and Search trees. Nodes nest
 * recursively: operands are Exprs themselves, operators come from AssignmentOp, BinaryOp,
 * BooleanOp and the prefix and postfix types, and call arguments sit in GroupedLists. Code that
 * reads a tree calls match with a MatchBlock. It can instead extend MatchBlockWithDefault to
 * handle a few kinds and send the rest to _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.soql.Query;
import apex.jorje.data.sosl.Search;

import java.util.List;

/**
 * An expression.
 */
public abstract class Expr {

    /**
     * Private: only the nested variants can extend Expr, which keeps MatchBlock exhaustive over
     * all twenty-four forms.
     */
    private Expr() {
    }

    /**
     * The only factory here; it returns the node typed as Expr, so it nests directly as an operand
     * of another expression.
     */
    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    /**
     * Each variant implements this as matchBlock._case(this), so the _case overload for its own
     * class is called and its return value comes back unchanged. For example, a
     * MatchBlock<Integer> given a BinaryExpr returns the Integer from its _case(BinaryExpr).
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * One overload per variant; adding an Expr subclass requires a new method here, which stops
     * every implementing visitor from compiling until it handles the new form.
     */
    public interface MatchBlock<R> {
        R _case(AssignmentExpr x);

        R _case(TernaryExpr x);

        R _case(PrefixExpr x);

        R _case(BinaryExpr x);

        R _case(InstanceOf x);

        R _case(BooleanExpr x);

        R _case(TriggerVariableExpr x);

        R _case(PackageVersionExpr x);

        R _case(PostfixExpr x);

        R _case(ArrayExpr x);

        R _case(VariableExpr x);

        R _case(MethodCallExpr x);

        R _case(JavaMethodCallExpr x);

        R _case(JavaVariableExpr x);

        R _case(SuperMethodCallExpr x);

        R _case(SuperVariableExpr x);

        R _case(ThisMethodCallExpr x);

        R _case(ThisVariableExpr x);

        R _case(ClassRefExpr x);

        R _case(LiteralExpr x);

        R _case(NewExpr x);

        R _case(NestedExpr x);

        R _case(SoqlExpr x);

        R _case(SoslExpr x);
    }

    /**
     * Every _case returns _default(x). A visitor overriding only _case(LiteralExpr) sees literals
     * there and the other twenty-three kinds in _default.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(AssignmentExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TernaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(BinaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(InstanceOf x) {
            return _default(x);
        }

        @Override
        public R _case(BooleanExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PackageVersionExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PostfixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ArrayExpr x) {
            return _default(x);
        }

        @Override
        public R _case(VariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(MethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ClassRefExpr x) {
            return _default(x);
        }

        @Override
        public R _case(LiteralExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NewExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NestedExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoqlExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoslExpr x) {
            return _default(x);
        }

        /**
         * Receives the node typed as Expr. Nothing here recurses into children, so a visitor that
         * must walk subtrees calls match on them itself.
         */
        protected abstract R _default(Expr x);
    }

    /**
     * Like LiteralExpr, it stores no Loc of its own; the op carries one in both of its variants.
     */
    public static final class AssignmentExpr extends Expr {

        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        /**
         * Takes operands in source order (left, op, right) and stores them as given, with no null
         * checks.
         */
        public AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Keeps the condition and both branches; each is any Expr, so another TernaryExpr may appear
     * as a branch.
     */
    public static final class TernaryExpr extends Expr {

        public final Loc loc;
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Loc loc, Expr condition, Expr trueExpr, Expr falseExpr) {
            this.loc = loc;
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * PrefixExpr and PostfixExpr store operand and operator in source order: op before expr here,
     * and expr before op in PostfixExpr's constructor.
     */
    public static final class PrefixExpr extends Expr {

        public final Loc loc;
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Loc loc, PrefixOp op, Expr expr) {
            this.loc = loc;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Arithmetic, shift and bitwise operators use BinaryExpr. Comparisons and logical operators
     * use BooleanExpr, which has the same left, op, right shape with a BooleanOp.
     */
    public static final class BinaryExpr extends Expr {

        public final Loc loc;
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Loc loc, Expr left, BinaryOp op, Expr right) {
            this.loc = loc;
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Pairs the tested expression with a TypeRef rather than a second Expr, so the right side is a
     * type, not a value.
     */
    public static final class InstanceOf extends Expr {

        public final Loc loc;
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Loc loc, Expr expr, TypeRef type) {
            this.loc = loc;
            this.expr = expr;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Both operands are full Exprs, so a chain such as a && b && c builds one BooleanExpr nested
     * as an operand of another.
     */
    public static final class BooleanExpr extends Expr {

        public final Loc loc;
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Loc loc, Expr left, BooleanOp op, Expr right) {
            this.loc = loc;
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds only an Identifier for the variable, with no receiver expression.
     */
    public static final class TriggerVariableExpr extends Expr {

        public final Loc loc;
        public final Identifier variable;

        public TriggerVariableExpr(Loc loc, Identifier variable) {
            this.loc = loc;
            this.variable = variable;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PackageVersionExpr extends Expr {

        public final Loc loc;
        public final VersionRef version;

        public PackageVersionExpr(Loc loc, VersionRef version) {
            this.loc = loc;
            this.version = version;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PostfixExpr extends Expr {

        public final Loc loc;
        public final Expr expr;
        public final PostfixOp op;

        public PostfixExpr(Loc loc, Expr expr, PostfixOp op) {
            this.loc = loc;
            this.expr = expr;
            this.op = op;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * expr is the indexed value and index the position, each a full Expr, so a chained index can
     * nest one ArrayExpr as another's expr.
     */
    public static final class ArrayExpr extends Expr {

        public final Loc loc;
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Loc loc, Expr expr, Expr index) {
            this.loc = loc;
            this.expr = expr;
            this.index = index;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A name chain: names holds the dotted identifiers in order, and dottedExpr, when present, is
     * the receiver expression they follow. For foo().bar.baz, the receiver wraps foo() and names
     * holds bar and baz.
     */
    public static final class VariableExpr extends Expr {

        public final Loc loc;
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;

        public VariableExpr(Loc loc, Optional<DottedExpr> dottedExpr, List<Identifier> names) {
            this.loc = loc;
            this.dottedExpr = dottedExpr;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Uses the same receiver-and-names layout as VariableExpr, plus the arguments; no separate
     * field holds the method name.
     */
    public static final class MethodCallExpr extends Expr {

        public final Loc loc;
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;
        /**
         * Arguments sit in a GroupedList<Expr>, the same type every call variant here uses.
         */
        public final GroupedList<Expr> inputParameters;

        public MethodCallExpr(Loc loc,
                Optional<DottedExpr> dottedExpr,
                List<Identifier> names,
                GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.dottedExpr = dottedExpr;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The Java* variants have names but no dottedExpr, so they carry no receiver expression.
     */
    public static final class JavaMethodCallExpr extends Expr {

        public final Loc loc;
        public final List<Identifier> names;
        public final GroupedList<Expr> inputParameters;

        public JavaMethodCallExpr(Loc loc, List<Identifier> names, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class JavaVariableExpr extends Expr {

        public final Loc loc;
        public final List<Identifier> names;

        public JavaVariableExpr(Loc loc, List<Identifier> names) {
            this.loc = loc;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Super and this calls keep only their arguments, with no names, so the node class alone tells
     * a super call from a this call.
     */
    public static final class SuperMethodCallExpr extends Expr {

        public final Loc loc;
        public final GroupedList<Expr> inputParameters;

        public SuperMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds only a Loc, like ThisVariableExpr; the class itself is the information.
     */
    public static final class SuperVariableExpr extends Expr {

        public final Loc loc;

        public SuperVariableExpr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Mirrors SuperMethodCallExpr: a Loc plus arguments only.
     */
    public static final class ThisMethodCallExpr extends Expr {

        public final Loc loc;
        public final GroupedList<Expr> inputParameters;

        public ThisMethodCallExpr(Loc loc, GroupedList<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ThisVariableExpr extends Expr {

        public final Loc loc;

        public ThisVariableExpr(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Wraps a TypeRef in expression position, so a type reference can appear where an Expr is
     * expected.
     */
    public static final class ClassRefExpr extends Expr {

        public final Loc loc;
        public final TypeRef type;

        public ClassRefExpr(Loc loc, TypeRef type) {
            this.loc = loc;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Stores no Loc field, only the Literal.
     */
    public static final class LiteralExpr extends Expr {

        public final Literal literal;

        public LiteralExpr(Literal literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Leaves everything about what is constructed to the ObjectCreator; this node adds only the
     * Loc.
     */
    public static final class NewExpr extends Expr {

        public final Loc loc;
        public final ObjectCreator creator;

        public NewExpr(Loc loc, ObjectCreator creator) {
            this.loc = loc;
            this.creator = creator;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Wraps one inner Expr with its own Loc. Code that wants the inner expression must unwrap it,
     * possibly more than once for repeated nesting.
     */
    public static final class NestedExpr extends Expr {

        public final Loc loc;
        public final Expr expr;

        public NestedExpr(Loc loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * SoqlExpr and SoslExpr embed whole Query and Search trees from separate packages. An Expr
     * visitor reaches them, but must use those packages' own types to go further.
     */
    public static final class SoqlExpr extends Expr {

        public final Loc loc;
        public final Query query;

        public SoqlExpr(Loc loc, Query query) {
            this.loc = loc;
            this.query = query;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SoslExpr extends Expr {

        public final Loc loc;
        public final Search search;

        public SoslExpr(Loc loc, Search search) {
            this.loc = loc;
            this.search = search;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}

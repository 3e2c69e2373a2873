/*
 * Base for every expression node, holding the state shared by all kinds and two shared sentinel
 * nodes. Each subclass computes its result type during validate and stores it with setType; until
 * then getType returns an unresolved type. Flags for top-level position, constructor call and
 * nullability start at fixed defaults in the constructor. They are changed only through setters,
 * and some of those setters are visible only within this package.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

/**
 * Base class of all expressions. The different kinds of expressions are modeled in the subclasses.
 */
public abstract class Expression implements AstNode {

    // NOOP expressions represent nothing. They have no children or source locations, and do nothing.
    public static final Expression NOOP = new Expression() {

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {

        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public void validate(SymbolResolver resolver, ValidationScope scope) {

        }

        @Override
        public TypeInfo getDefiningType() {
            // The sentinel is shared by all code units, so it has no defining type, and asking for
            // one is treated as an unexpected code path.
            throw new UnexpectedCodePathException();
        }

        @Override
        public void emit(Emitter emitter) {

        }
    };

    /**
     * Sentinel for an expression that could not be built: visiting skips it and emitting does
     * nothing. Validating it always marks it invalid, so a parent that checks its child's
     * validity, as DottedExpression does, becomes invalid too.
     */
    public static final Expression INVALID = new Expression() {

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {

        }

        @Override
        public void validate(SymbolResolver resolver, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {

        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * Read from the defining node once, at construction; null when no defining node is given, as
     * for NOOP and INVALID.
     */
    private final TypeInfo definingType;
    private TypeInfo type;
    private TopLevel topLevel;
    /**
     * Defaults to NONE and can be set only from this package.
     */
    private ConstructorCall isConstructorCall;
    private ExpressionOptions options;
    /**
     * Starts true; setNotNullable clears it, and no setter sets it back.
     */
    private boolean nullable;

    private Expression() {
        // True NOOP expressions have no defining type.
        this(null);
    }

    protected Expression(AstNode definingNode) {
        this.definingType = definingNode == null ? null : definingNode.getDefiningType();
            // Every expression starts unresolved until its validate sets a real type.
            this.type = UnresolvedTypeInfoFactory.get();
            this.topLevel = TopLevel.NO;
            this.isConstructorCall = ConstructorCall.NONE;
            this.nullable = true;
            this.options = new ExpressionOptions();
    }

    public final ExpressionOptions getOptions() {
        return options;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public void setOptions(ExpressionOptions options) {
        this.options = options;
    }

    public final TypeInfo getType() {
        return type;
    }

    public final void setType(TypeInfo type) {
        this.type = type;
    }

    public final boolean isTopLevel() {
        return topLevel == TopLevel.YES;
    }

    /**
     * One-way: there is no setter that makes an expression non-top-level again.
     */
    public final void setTopLevel() {
        this.topLevel = TopLevel.YES;
    }

    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    public final boolean isNullable() {
        return nullable;
    }

    final void setNotNullable() {
        this.nullable = false;
    }

    /**
     * Renders the whole subtree by running a PrintVisitor over it, not just this node.
     */
    public String toString() {
        return StackScope.evaluate(this, new PrintVisitor());
    }
}

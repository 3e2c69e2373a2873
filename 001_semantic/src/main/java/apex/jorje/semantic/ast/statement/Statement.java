package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Base AST statement carrying its defining type, a returnable flag and the constructor call kind.
 */
public abstract class Statement implements AstNode {
    /**
     * Shared placeholder for an absent statement; emits and validates nothing, and asking its
     * defining type throws.
     */
    public static final Statement NOOP = new Statement() {
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public Loc getLoc() {
            return _SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {}

        @Override
        public void emit(Emitter emitter) {}
    };

    /**
     * Shared placeholder for a statement that failed to build; validation always marks it invalid
     * so the parent fails too.
     */
    public static final Statement INVALID = new Statement() {
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {}

        @Override
        public Loc getLoc() {
            return _SyntheticLoc();
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }
    };

    private final TypeInfo definingType;
    private boolean returnable;
    private ConstructorCall isConstructorCall;

    /**
     * Used only by the placeholders, which therefore have a null defining type.
     */
    private Statement() {
        this(null);
    }

    protected Statement(AstNode definingNode) {
        // A null defining node gives a null defining type instead of failing.
        definingType = definingNode != null ? definingNode.getDefiningType() : null;
        returnable = false;
        isConstructorCall = ConstructorCall.NONE;
    }

    /** Simple setter -- does not propagate any values to parent. */
    public final void setReturnable(boolean isReturnable) {
        this.returnable = isReturnable;
    }

    /**
     * Simple getter -- not currently bubbled up to the parent node.
     */
    public final boolean isReturnable() {
        return returnable;
    }

    /** Sets the returnable flag from another statement -- likely a child node. */
    final void setReturnable(Statement statement) {
        this.returnable = statement.isReturnable();
    }

    /**
     * Sets the returnable flag if and only if all children statements are
     * also returnable. Should be used by statements containing multiple
     * child statements, such as block statements.
     */
    final void setReturnable(Iterable<Statement> statements) {
        // An empty collection makes this statement returnable, since no child breaks the rule.
        for (Statement s : statements) {
            if (!s.isReturnable()) {
                this.returnable = false;
                return;
            }
        }
        this.returnable = true;
    }

    /**
     * Returns the kind of constructor call this statement is, if any.
     */
    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    /**
     * Sets the kind of constructor call this statement is.
     */
    public final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}

/*
 * Wraps a method body (root) and adds a preamble that is chosen once the enclosing method is
 * known. validate must run before emit, because preamble stays null until validate assigns it. The
 * static initializer of a class gets a synthetic statement-executed marker at the location of the
 * current type, a user-defined constructor gets a ConstructorPreambleStatement wrapping root, and
 * every other method gets NOOP. Emission writes the preamble, may first run
 * InitializeUseBeforeDefinedVisitor over root depending on the code unit's version, and then emits
 * root.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class MethodBlockStatement extends Statement {
    private final Statement root;
    /**
     * Null until validate sets it.
     */
    private Statement preamble;

    public MethodBlockStatement(AstNode parent, Statement root) {
        super(parent);
        this.root = root;
    }

    private static Statement get(AstNode definingNode, MethodInfo method, Statement root) {
        assert !(method.isStaticInitialization() && method.isConstructor()) :
            "method cannot be both clinit and init";

        // If we are in a clinit of a class, create a statement positioned at the defining type
        if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
            // The location is read from the emitter's type stack at emit time, not when the
            // preamble is created.
            return new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter writer) {
                    StatementExecuted.createSynthetic(definingNode, writer.getTypeStack().peek().getLoc(), false, false).emit(writer);
                }
            };
        } else if (method.isConstructor() && method.getGenerated().isUserDefined) {
            return new ConstructorPreambleStatement(definingNode, method.getLoc(), root);
        } else {
            return Statement.NOOP;
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only root is traversed: this node is not passed to visitor.visit itself, and the
        // preamble is never visited.
        root.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The preamble is rebuilt on each validate call from the scope's current method.
        preamble = get(this, scope.getMethod(), root);
        root.validate(symbols, scope);
        preamble.validate(symbols, scope);
        // The method block's returnable flag copies root's.
        setReturnable(root.isReturnable());
        if (scope.getErrors().isInvalid(root, preamble)) {
            scope.getErrors().markInvalid(this);
        }
    }

    /**
     * False only when root is Statement.NOOP.
     */
    public boolean hasBody() {
        return root != Statement.NOOP;
    }

    @Override
    public Loc getLoc() {
        return root.getLoc();
    }

    @Override
    public void emit(Emitter emitter) {
        preamble.emit(emitter);
        // The call reads as "V174 is greater than or equal to the unit's version", so the visitor
        // runs only for code units at V174 or older.
        if (Version.V174.isGreaterThanOrEqual(getDefiningType().getCodeUnitDetails().getVersion())) {
            root.traverse(new InitializeUseBeforeDefinedVisitor(), new EmitScope(emitter));
        }
        root.emit(emitter);
    }
}

/*
 * Validates and emits the "this" keyword, and holds the instance-context check that "super" also
 * uses. The node gets the defining type, marked not nullable, only when the check passes. Emission
 * loads local slot 0, then pops it if the expression is a statement.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * "this": the current instance.
 */
public class ThisVariableExpression extends Expression {

    private final Loc loc;

    public ThisVariableExpression(AstNode definingNode, Expr.ThisVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // When the check fails it has already marked the node invalid, so no type is set here.
        if (checkInstanceContext(symbols, scope, this, loc, "this")) {
            setType(getDefiningType());
            setNotNullable();
        }
    }

    /**
     * The current instance exists in instance methods (which have a "this" local) and in the
     * initializers of instance fields; elsewhere the node is marked invalid.
     */
    static boolean checkInstanceContext(SymbolResolver symbols, ValidationScope scope, Expression node, Loc loc,
            String keyword) {
        // Outside a method body the resolver's static-context flag decides. Inside one, the
        // presence of a "this" local decides. For example, in a static method the lookup returns
        // null, so the node gets invalid.this.static.context with the keyword filled in.
        boolean available = scope.isOutsideMethod()
                ? !symbols.staticContext().get()
                : symbols.variables().lookup("this", loc) != null;
        if (!available) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.this.static.context", keyword));
        }
        return available;
    }

    @Override
    public void emit(Emitter emitter) {
        // The current instance is always in slot 0.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // Used as a statement, the loaded instance is discarded.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

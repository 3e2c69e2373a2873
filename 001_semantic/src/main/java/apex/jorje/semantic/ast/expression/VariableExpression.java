/*
 * Splits a dotted name into its last identifier and a ReferenceExpression covering the rest. It
 * validates that prefix first, then looks up the last identifier relative to what the prefix
 * resolved to. Validation stores the variable and a VariableVisitor.Context, and emit, emitRead
 * and emitWrite all reuse them, so validate must succeed first. Load or store is fixed at
 * construction by the two factories. emitRead and emitWrite let a caller read and then write
 * through a receiver that is emitted only once.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidator;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

/**
 * A read of, or a store into, a named variable: a local, a field or property, an SObject field or
 * a dynamic field, possibly qualified (a.b.c, Type.x, expr.x). A store expects the value on the
 * stack when it is emitted.
 */
public class VariableExpression extends Expression {

    private final Loc loc;
    private final ReferenceType referenceType;
    private final ReferenceExpression referenceExpression;
    private final Identifier identifier;
    /**
     * Both variable and context stay null until validate gets past the lookup.
     */
    private Variable variable;
    private VariableVisitor.Context context;

    private VariableExpression(AstNode definingNode, Expr.VariableExpr x, ReferenceType referenceType) {
        super(definingNode);
        this.loc = x.loc;
        this.referenceType = referenceType;
        // For a.b.c the identifier is c and the prefix [a, b] goes to the reference, together with
        // the reference type. For a plain x the prefix is empty.
        this.identifier = Iterables.getLast(x.names);
        this.referenceExpression = new ReferenceExpression(
                this, x.loc, x.dottedExpr, x.names.subList(0, x.names.size() - 1), referenceType);
    }

    public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr x) {
        return new VariableExpression(definingNode, x, ReferenceType.LOAD);
    }

    public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr x) {
        return new VariableExpression(definingNode, x, ReferenceType.STORE);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            referenceExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referenceExpression.validate(symbols, scope);
        // An invalid prefix makes this node invalid with no message of its own.
        if (scope.getErrors().isInvalid(referenceExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        IdentifierContext previous = referenceExpression.getContext();
        // The lookup uses the prefix's context (what kind of thing the prefix named) and its type
        // to find the last identifier.
        variable = symbols.lookupVariableInfo(getDefiningType(), previous, referenceExpression.getType(), identifier);
        if (variable == null) {
            scope.getErrors().markInvalid(this, identifier.loc,
                    I18nSupport.getLabel("variable.does.not.exist", identifier.value));
            return;
        }

        boolean store = referenceType == ReferenceType.STORE;
        context = new VariableVisitor.Context(identifier.loc);
        context.previous = previous;
        context.isLast = true;
        // The initial-store option from this node's options is carried into the access check.
        context.isInitialStore = getOptions().isInitialStore;
        // A store is checked for write visibility and a load for read visibility.
        VariableValidator validator = new VariableValidator(symbols, scope, this,
                store ? Visibility.CheckType.CALLER_WRITE : Visibility.CheckType.CALLER_READ);
        // The type is set only if the access visitor accepts the variable.
        if (variable.accept(new ReferenceExpression.Access(validator, store), context)) {
            setType(variable.getType());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        referenceExpression.emit(emitter);
        if (referenceType == ReferenceType.STORE) {
            // A store takes the value already below the receiver and is not popped; only a load is
            // popped at statement level.
            variable.accept(new ReferenceExpression.Store(emitter), context);
        } else {
            variable.accept(new ReferenceExpression.Load(emitter), context);
            if (isTopLevel()) {
                emitter.emit(loc, Opcodes.POP);
            }
        }
    }

    /**
     * Emits the receiver once and reads the variable, leaving [receiver, value], or [value] when
     * the access has no receiver expression; gives the receiver's size.
     */
    int emitRead(Emitter emitter) {
        referenceExpression.emit(emitter);
        // Only an object receiver is left on the stack; it is duplicated so one copy stays under
        // the value. For obj.f the stack goes [obj], then [obj, obj], then [obj, value], and the
        // method returns 1.
        boolean qualified = context.previous == IdentifierContext.OBJECT;
        if (qualified) {
            emitter.emit(loc, Opcodes.DUP);
        }
        variable.accept(new ReferenceExpression.Load(emitter), context);
        // The returned size is the number of receiver slots left below the value: 1 or 0.
        return qualified ? 1 : 0;
    }

    /**
     * Stores the value on the stack, through the receiver emitRead left below it.
     */
    void emitWrite(Emitter emitter) {
        // After emitRead the caller has [obj, newValue]; SWAP gives [newValue, obj], the same
        // layout emit produces when the value is pushed before the receiver.
        if (context.previous == IdentifierContext.OBJECT) {
            emitter.emit(loc, Opcodes.SWAP);
        }
        variable.accept(new ReferenceExpression.Store(emitter), context);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public ReferenceExpression getReferenceExpression() {
        return referenceExpression;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public Variable getVariable() {
        return variable;
    }
}

/*
 * Models one variable within a declaration group; its type, type name and modifiers come from the
 * owning VariableDeclarationStatements. The constructor builds a store expression that names the
 * variable, plus the initializer, which is Expression.NOOP when absent. createLocal must run
 * first: it sets localInfo, which getLoc and emit read and which the declaration marker uses.
 * Validation checks the initializer while the variable is marked as being declared, then the
 * store, the name and assignability. Emission pushes the initializer converted to the local's
 * type, or null, and runs the store.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.ACONST_NULL;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.Optional.MatchBlock;
import apex.jorje.data.Optional.None;
import apex.jorje.data.Optional.Some;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class VariableDeclaration extends Statement {
    private final VariableDecl variable;
    private final Expression store;
    private final Expression assignment;
    /**
     * Shared with the sibling declarations in the same statement; it supplies the declared type
     * and modifiers.
     */
    private final VariableDeclarationStatements declarations;

    /**
     * Set only by createLocal.
     */
    private LocalInfo localInfo;

    public VariableDeclaration(VariableDeclarationStatements declarations, final VariableDecl variable) {
        super(declarations);
        this.declarations = declarations;
        this.variable = variable;

        // Builds an unqualified variable expression made of just this variable's identifier, which
        // the store then writes to.
        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variable.name});
        this.store = AstNodeFactory.createStore(this, expr);

        // A missing initializer becomes the shared Expression.NOOP, which validate and emit test
        // by identity.
        this.assignment = variable.assignment.match(new MatchBlock<Expr, Expression>() {
            public Expression _case(Some<Expr> x) {
                return AstNodeFactory.create(VariableDeclaration.this, x.value);
            }

            public Expression _case(None<Expr> x) {
                return Expression.NOOP;
            }
        });
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // The declaration marker is set only when the scope is a SymbolScope; any other scope
            // visits the initializer without it.
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                // Mark the variable as being declared while its initializer is visited.
                symbols.variables().peek().setDeclaration(localInfo);
                assignment.traverse(visitor, scope);
                // The marker is cleared before the store is visited, so it covers only the
                // initializer.
                symbols.variables().peek().clearDeclaration();
            } else {
                assignment.traverse(visitor, scope);
            }
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The flag is set before the store is validated, as it is for the store's first write.
        store.getOptions().isInitialStore = true;
        symbols.variables().peek().setDeclaration(localInfo);

        assignment.validate(symbols, scope);

        // Same order as in traverse: the marker covers only the initializer.
        symbols.variables().peek().clearDeclaration();
        store.validate(symbols, scope);

        // The name is checked even when the children failed; any error is reported at the name's
        // location.
        scope.getErrors().addIfError(this, variable.name.loc, IdentifierValidator.get().validate(getDefiningType(), variable.name, IdentifierValidator.Type.VARIABLE, false));

        // Invalid children mark this node without a label and skip the assignability check.
        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Checked only when an initializer exists, from the initializer's type to the group's
        // declared type.
        if (assignment != Expression.NOOP
                && !Distance.get().canAssign(getDefiningType(), assignment.getType(), declarations.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The marker is emitted at the local's location before the initializer is evaluated.
        emitter.emitStatementExecuted(localInfo.getLoc(), true, false);
        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            // Converts or casts the value from the initializer's type to the local's type before
            // it is stored.
            TypeConversion.emitOrCheckCast(localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
        } else {
            // Without an initializer, null is stored, so each time the declaration runs (for
            // example on every pass through a loop) the variable starts at null.
            emitter.emit(localInfo.getLoc(), ACONST_NULL);
        }

        // The store consumes the value pushed above.
        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return localInfo.getLoc();
    }

    /** Create the local telling the resolver that the local is being declared. */
    public Result<Void> createLocal(SymbolResolver symbols) {
        // Each variable gets its own copy of the group's modifiers, located at its own name.
        ModifierGroup myModifiers = declarations.getModifiers().copy().setLoc(variable.name.loc).build();
        // Resolve the modifiers before the local is registered.
        myModifiers.resolve();

        localInfo = LocalInfo.builder()
                .setName(variable.name)
                .setDefiningType(getDefiningType())
                .setType(declarations.getType())
                .setModifiers(myModifiers)
                .build();

        // localInfo is assigned whether or not add succeeds; the resolver's result is returned for
        // the caller to act on.
        return symbols.variables().add(localInfo);
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }
}

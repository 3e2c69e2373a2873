/*
 * Handles one field variable from a declaration group. The constructor builds a store node naming
 * the field, an initializer node (Expression.NOOP when none is written) and a precomputed constant
 * value. validate must run before emit, getLoc or getFieldInfo, because it resolves fieldInfo. It
 * then validates the initializer while the field is registered as the current declaration,
 * validates the store, and checks that the initializer type is assignable to the field type. emit
 * writes the initializer into the field or, for trigger and anonymous units, an explicit null.
 * Some static-initialization cases need no code.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class FieldDeclaration extends Statement {
    private final FieldDeclarationStatements declarations;
    private final VariableDecl variableDecl;
    private final Expression store;
    private final Expression assignment;
    private final Object constant;
    private FieldInfo fieldInfo;

    public FieldDeclaration(FieldDeclarationStatements declarations, VariableDecl variableDecl) {
        super(declarations);
        this.declarations = declarations;
        this.variableDecl = variableDecl;

        // An unqualified variable expression holding only the field's name, so the store is built
        // like a bare reference to the field.
        Expr expr = JadtFactory.variableExpr(Optional._None(), new Identifier[]{variableDecl.name});
        this.store = AstNodeFactory.createStore(this, expr);
        this.assignment = variableDecl.assignment.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> some) {
                return AstNodeFactory.create(FieldDeclaration.this, some.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> none) {
                return Expression.NOOP;
            }
        });
        // A non-null constant lets emit skip static final fields during static initialization.
        this.constant = ConstantValue.get(variableDecl.assignment);
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, ValidationScope scope) {
        // This is set before store.validate runs below, so the store is validated as the field's
        // initial store.
        store.getOptions().isInitialStore = true;
        // The name is looked up as an object member of the defining type, from within that type. A
        // null result marks this node invalid with no message and leaves fieldInfo null.
        Variable variable = symbols.lookupVariableInfo(getDefiningType(), IdentifierContext.OBJECT, getDefiningType(), variableDecl.name);
        if (variable == null) {
            // Invalid field
            scope.getErrors().markInvalid(this);
            return;
        }
        assert variable instanceof FieldInfo;
        fieldInfo = (FieldInfo) variable;

        // The field is the current declaration only while its initializer validates. It is cleared
        // before the store validates.
        symbols.fields().setDeclaration(fieldInfo);
        assignment.validate(symbols, scope);
        symbols.fields().clearDeclaration();
        store.validate(symbols, scope);
        // The identifier error is recorded at the name's location, but it does not stop the checks
        // below.
        scope.getErrors().addIfError(this, variableDecl.name.loc,
                IdentifierValidator.get().validate(getDefiningType(), variableDecl.name, IdentifierValidator.Type.VARIABLE, false));
        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Assignability is checked only for a written initializer. On failure, illegal.assignment
        // receives the initializer type and then the field type.
        if (assignment != Expression.NOOP) {
            boolean canAssign = Distance.get().canAssign(getDefiningType(), assignment.getType(), fieldInfo.getType());
            if (!canAssign) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("illegal.assignment", new Object[]{assignment.getType(), fieldInfo.getType()}));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The method on top of the emitter's method stack tells whether code is being emitted into
        // static initialization.
        boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();
        if (assignment != Expression.NOOP) {
            //static final fields with constants already in clinit
            if (isClinit && fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL) && constant != null) {
                return;
            }
            //Emitted statement
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // Instance fields of units that are neither trigger nor anonymous need the receiver on
            // the stack beneath the value for the store.
            if (!declarations.getModifiers().has(ModifierTypeInfos.STATIC) &&
                    fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER &&
                    fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) {
                // ALOAD this
                emitter.emitVar(fieldInfo.getLoc(), Opcodes.ALOAD, 0);
            }
            assignment.emit(emitter);
            // Between computing the value and storing it, the value is converted or cast from the
            // initializer's type to the field's type.
            TypeConversion.emitOrCheckCast(fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());
            store.emit(emitter);
        } else { //This no expression default nulls to members if not in clinit
            //static initialization, do nothing
            if (isClinit) {
                return;
            }
            //Emitted statement
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // Outside static initialization, a field without an initializer still reports
            // coverage. Only trigger and anonymous units also store an explicit null.
            UnitType unitType = getDefiningType().getUnitType();
            //Report Trigger and Anonymous field initializations to coverage
            if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
                // ACONST_NULL
                emitter.emit(fieldInfo.getLoc(), Opcodes.ACONST_NULL);
                store.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        // fieldInfo is set only by a validate that found the field, so this must not be called
        // before validate.
        return fieldInfo.getLoc();
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }
}

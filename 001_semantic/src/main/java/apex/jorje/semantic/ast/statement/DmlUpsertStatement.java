/*
 * Validates and compiles an Apex upsert statement: one operand holding an SObject or SObject list,
 * plus an optional field named after the operand. The field is unwrapped from its Optional at
 * construction and stored as null when absent. traverse visits only the operand, since the field
 * is not an AST node. validate checks the operand's type, then that insert or update and also
 * upsert are allowed for it, and only then checks the named field against a concrete SObject type.
 * emit pushes the operand and three more arguments, then calls the single-record or list upsert
 * routine.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.objectweb.asm.Opcodes;

public class DmlUpsertStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.UPSERT;
    private final Loc loc;
    private final Expression expression;
    /**
     * Null when the statement names no field; validate and emit both branch on this.
     */
    private final FieldIdentifier fieldIdentifier;

    public DmlUpsertStatement(AstNode definingNode, Stmnt.DmlUpsertStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr);
        this.fieldIdentifier = x.id.match(new Optional.MatchBlock<FieldIdentifier, FieldIdentifier>() {
            public FieldIdentifier _case(Optional.Some<FieldIdentifier> x) {
                return x.value;
            }

            public FieldIdentifier _case(Optional.None<FieldIdentifier> x) {
                return null;
            }
        });
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(new AstNode[]{this.expression})) {
            scope.getErrors().markInvalid(this);
        } else if (this.expression.getType().getBasicType() != BasicType.SOBJECT && !SObjectTypeInfoUtil.isSObjectList(this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", new Object[]{this.expression.getType()}));
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.INSERT, this.expression.getType()) && !SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.UPDATE, this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.not.allowed", new Object[]{this.expression.getType()}));
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.UPSERT, this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", new Object[]{DmlOperation.UPSERT.getApexName(), this.expression.getType()}));
        } else {
            // With no field named, validation ends here and the upsert is accepted.
            if (this.fieldIdentifier != null) {
                TypeInfo typeToValidate = this.expression.getType();
                // A list of a concrete SObject is reduced to its element type, so List<Account>
                // and Account are validated the same way.
                if (SObjectTypeInfoUtil.isConcreteSObjectList(typeToValidate)) {
                    typeToValidate = CollectionTypeInfoUtil.getElementType(typeToValidate);
                }

                if (!SObjectTypeInfoUtil.isConcreteSObject(typeToValidate)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("upsert.requires.concrete.type", new Object[0]));
                    // Returning here skips the field lookup, so a non-concrete type produces only
                    // this one error.
                    return;
                }

                if (!SObjectTypeInfoUtil.isLookupField(typeToValidate, this.fieldIdentifier.field.value)) {
                    // The error message prints the field identifier using the shared printer
                    // factory.
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("upsert.invalid.field", new Object[]{PrinterUtil.get().getFactory().fieldIdentifierPrinter().print(this.fieldIdentifier, new PrintContext())}));
                }
            }

        }
    }

    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(this.loc, true, false);
        this.expression.emit(emitter);
        // Both branches push exactly three values after the operand, so the upsert routine always
        // receives the same number of arguments.
        if (this.fieldIdentifier == null) {
            emitter.emit(this.loc, Opcodes.ACONST_NULL);
            emitter.emit(this.loc, Opcodes.ACONST_NULL);
            emitter.emit(this.loc, Opcodes.ACONST_NULL);
        } else {
            // With a field, the pushed values are, in order, the Apex name of the peeled operand
            // type, the field name and an empty string.
            TypeInfo type = TypeInfoUtil.peelType(this.expression.getType());
            emitter.push(this.loc, type.getApexName());
            emitter.push(this.loc, this.fieldIdentifier.field.value);
            emitter.push(this.loc, "");
        }

        ProfilingType.DML.emit(emitter, this.loc, OP.getName(this.expression.getType()));
        // The list form is chosen from the operand's unpeeled type.
        emitter.emit(this.loc, CollectionTypeInfoUtil.isList(this.expression.getType()) ? DatabaseMethods.dmlUpsertList() : DatabaseMethods.dmlUpsert());
        emitter.emit(this.loc, Opcodes.POP);
    }

    public Loc getLoc() {
        return this.loc;
    }

    public Expression getExpression() {
        return this.expression;
    }

    public FieldIdentifier getFieldIdentifier() {
        return this.fieldIdentifier;
    }
}

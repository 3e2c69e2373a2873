/*
 * Validates and compiles an Apex update statement over a single SObject or SObject list operand.
 * The operand node is made at construction and reached by visitors through traverse. validate
 * checks that the operand is an SObject type on which update is allowed. emit then evaluates the
 * operand and calls the single-record or list form of the update routine, depending on the type
 * that validate resolved.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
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
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlUpdateStatement extends Statement {
    /**
     * Keeps the profiling label and the routine chosen in emit tied to one operation.
     */
    private static final DmlOperation OP = DmlOperation.UPDATE;
    private final Loc loc;
    private final Expression expression;

    public DmlUpdateStatement(AstNode definingNode, Stmnt.DmlUpdateStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr);
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.expression.validate(symbols, scope);
        // An invalid operand makes this statement invalid without a duplicate message.
        if (scope.getErrors().isInvalid(new AstNode[]{this.expression})) {
            scope.getErrors().markInvalid(this);
        } else {
            TypeInfo typeToCheck = this.expression.getType();
            // Unwrapping means List<Contact> is checked as Contact, while the error text below
            // still shows the original List<Contact>.
            if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
                typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
            }

            if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", new Object[]{this.expression.getType()}));
            } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.UPDATE, typeToCheck)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", new Object[]{DmlOperation.UPDATE.getApexName(), this.expression.getType()}));
            }
        }

    }

    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(this.loc, true, false);
        this.expression.emit(emitter);
        ProfilingType.DML.emit(emitter, this.loc, OP.getName(this.expression.getType()));
        // The list or single-record routine is chosen from the operand's own type, not the
        // unwrapped element.
        emitter.emit(this.loc, CollectionTypeInfoUtil.isList(this.expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));
        // POP discards the value the DML call leaves behind, so the stack is balanced after the
        // statement.
        emitter.emit(this.loc, Opcodes.POP);
    }

    public Loc getLoc() {
        return this.loc;
    }

    public Expression getExpression() {
        return this.expression;
    }
}

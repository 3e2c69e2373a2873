/*
 * Validates and compiles an Apex undelete statement over one operand. validate accepts an operand
 * whose basic type is SOBJECT or that is an SObject list. It then checks that undelete is allowed
 * for the operand's full type, without first unwrapping a list. emit evaluates the operand and
 * selects one of three database routines based on its type.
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
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlUndeleteStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.UNDELETE;
    private final Loc loc;
    private final Expression expression;

    public DmlUndeleteStatement(AstNode definingNode, Stmnt.DmlUndeleteStmnt x) {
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
        // An operand that is already invalid marks this statement invalid without adding a second
        // message.
        if (scope.getErrors().isInvalid(new AstNode[]{this.expression})) {
            scope.getErrors().markInvalid(this);
        } else if (this.expression.getType().getBasicType() != BasicType.SOBJECT && !SObjectTypeInfoUtil.isSObjectList(this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", new Object[]{this.expression.getType()}));
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.UNDELETE, this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", new Object[]{DmlOperation.UNDELETE.getApexName(), this.expression.getType()}));
        }

    }

    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(this.loc, true, false);
        this.expression.emit(emitter);
        ProfilingType.DML.emit(emitter, this.loc, OP.getName(this.expression.getType()));
        // There are three cases. A list whose element basic type is ID calls the ID form, any
        // other list calls the list form, and a non-list calls the single-record form; a List<Id>,
        // for example, takes the first branch.
        emitter.emit(this.loc, CollectionTypeInfoUtil.isList(this.expression.getType()) ? (CollectionTypeInfoUtil.getElementType(this.expression.getType()).getBasicType() == BasicType.ID ? DatabaseMethods.dmlUndeleteId() : DatabaseMethods.dmlList(OP)) : DatabaseMethods.dml(OP));
        // Drops the value the DML call leaves on the stack, because the statement yields nothing.
        emitter.emit(this.loc, Opcodes.POP);
    }

    public Loc getLoc() {
        return this.loc;
    }

    public Expression getExpression() {
        return this.expression;
    }
}

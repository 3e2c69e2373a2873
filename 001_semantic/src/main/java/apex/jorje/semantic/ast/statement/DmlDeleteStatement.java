/*
 * Compiles a DML delete. Validation accepts an sObject, or a list of sObjects, whose delete is
 * statically allowed for the defining type. Emission evaluates the expression, emits a DML
 * profiling entry, calls the single or list database delete and discards its result.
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

public class DmlDeleteStatement extends Statement {
    /*
     * The provided expression is evaluated and deleted from the database.
     * Only for sObject and List<sObject>.
     */

    private static final DmlOperation OP = DmlOperation.DELETE;

    private final Loc loc;
    private final Expression expression;

    public DmlDeleteStatement(AstNode definingNode, Stmnt.DmlDeleteStmnt x) {
        super(definingNode);
        loc = x.loc;
        expression = AstNodeFactory.create(this, x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the expression is traversed, and no scope is pushed for this node.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // Returning early keeps an invalid expression from also producing type errors here.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo typeToCheck = expression.getType();
        // For example, a List<Account> is checked through its element type Account.
        if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
            typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
        }

        // The message names the original expression type, not the element type.
        if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(getDefiningType(), DmlOperation.DELETE, typeToCheck)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", DmlOperation.DELETE.getApexName(), expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);

        expression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // The list variant is chosen by isList alone; validation has already limited lists to
        // sObject lists.
        emitter.emit(loc,
                CollectionTypeInfoUtil.isList(expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));

        // Discard the result left on the stack.
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }
}

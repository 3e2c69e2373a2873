/*
 * Validates and compiles an Apex merge statement, which takes a master record expression and a
 * duplicate expression that may be one value or a list. Both operands are built at construction,
 * visited in that order by traverse, and validated before the statement's own checks. validate
 * requires the master to be a concrete SObject type on which merge is allowed, and the duplicates
 * to be assignable either to the master's type or to ID. emit pushes the master and then the
 * duplicates, and picks the database routine by whether the duplicates form a list.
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
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlMergeStatement extends Statement {
    private static final DmlOperation OP = DmlOperation.MERGE;
    private final Loc loc;
    private final Expression expression;
    /**
     * Holds the records merged into the master; only the master is returned by getExpression.
     */
    private final Expression duplicateExpression;

    public DmlMergeStatement(AstNode definingNode, Stmnt.DmlMergeStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr1);
        this.duplicateExpression = AstNodeFactory.create(this, x.expr2);
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
            this.duplicateExpression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.expression.validate(symbols, scope);
        this.duplicateExpression.validate(symbols, scope);
        // If either operand fails, the statement is marked invalid without a message, so the
        // operand's own error is the only one reported.
        if (scope.getErrors().isInvalid(new AstNode[]{this.expression, this.duplicateExpression})) {
            scope.getErrors().markInvalid(this);
        } else if (!SObjectTypeInfoUtil.isConcreteSObject(this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("merge.requires.concrete.type", new Object[]{this.expression.getType()}));
        } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.MERGE, this.expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("merge.not.supported", new Object[]{this.expression.getType()}));
        } else {
            // A list of duplicates is judged by its element type, so List<Account> is checked as
            // Account; a single value is checked as it is.
            TypeInfo duplicateType = CollectionTypeInfoUtil.isList(this.duplicateExpression.getType()) ? CollectionTypeInfoUtil.getElementType(this.duplicateExpression.getType()) : this.duplicateExpression.getType();
            // Duplicates pass if they can be assigned to the master's type or to ID, so both
            // records and record IDs are accepted. For example, Account duplicates with an Account
            // master pass the first test, and Id duplicates pass the second.
            if (!Distance.get().canAssign(this.getDefiningType(), duplicateType, this.expression.getType()) && !Distance.get().canAssign(this.getDefiningType(), duplicateType, TypeInfos.ID)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.merge.duplicate.records", new Object[0]));
            }

        }
    }

    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(this.loc, true, false);
        this.expression.emit(emitter);
        // The master is pushed first and the duplicates second, and the merge routine takes its
        // arguments in that order.
        this.duplicateExpression.emit(emitter);
        ProfilingType.DML.emit(emitter, this.loc, OP.getName(this.expression.getType()));
        // The routine is chosen by the duplicate operand's type, not the master's.
        emitter.emit(this.loc, CollectionTypeInfoUtil.isList(this.duplicateExpression.getType()) ? DatabaseMethods.dmlMergeList() : DatabaseMethods.dmlMerge());
        emitter.emit(this.loc, Opcodes.POP);
    }

    public Loc getLoc() {
        return this.loc;
    }

    public Expression getExpression() {
        return this.expression;
    }
}

/*
 * Validates and compiles an Apex insert statement whose single operand is an SObject or a list of
 * SObjects. The operand node is built from the parse tree at construction and handed to visitors
 * by traverse. validate checks the operand's type and whether insert is allowed on it. emit then
 * generates code that evaluates the operand and calls the matching database routine, relying on
 * the type that validate resolved.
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

public class DmlInsertStatement extends Statement {
    /**
     * Used for both the profiling name and the routine chosen in emit, so the two always name the
     * same operation.
     */
    private static final DmlOperation OP = DmlOperation.INSERT;
    private final Loc loc;
    private final Expression expression;

    public DmlInsertStatement(AstNode definingNode, Stmnt.DmlInsertStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr);
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A false result from visit skips the operand, but visitEnd still runs, so visitors always
        // get a matching end call.
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.expression.validate(symbols, scope);
        // If the operand already failed, this node is marked invalid without a message of its own,
        // so one fault produces one error.
        if (scope.getErrors().isInvalid(new AstNode[]{this.expression})) {
            scope.getErrors().markInvalid(this);
        } else {
            TypeInfo typeToCheck = this.expression.getType();
            // A list such as List<Account> is checked through its element type Account, while a
            // single SObject is checked as it is.
            if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
                typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
            }

            if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", new Object[]{this.expression.getType()}));
            } else if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.INSERT, typeToCheck)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", new Object[]{DmlOperation.INSERT.getApexName(), this.expression.getType()}));
            }
        }

    }

    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(this.loc, true, false);
        this.expression.emit(emitter);
        ProfilingType.DML.emit(emitter, this.loc, OP.getName(this.expression.getType()));
        // A list operand calls the list form of the insert routine, and any other operand calls
        // the single-record form.
        emitter.emit(this.loc, CollectionTypeInfoUtil.isList(this.expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));
        // The DML call leaves a value on the operand stack, and POP drops it so the statement
        // leaves the stack as it found it.
        emitter.emit(this.loc, Opcodes.POP);
    }

    public Loc getLoc() {
        return this.loc;
    }

    public Expression getExpression() {
        return this.expression;
    }
}

/*
 * Models a runAs block: one argument expression and a body statement. Validation accepts exactly
 * one argument whose type is the System version, package version or User SObject type, and stores
 * that type in paramType. Emission then branches on paramType, so emit must follow a validate that
 * reached the type check. At runtime the argument is evaluated and a setup method chosen by its
 * type is called. The value left on the operand stack is stored in a fresh local, and the body
 * runs in a try region whose finally handler passes that local to the matching cleanup method.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.semantic.bcl.SystemMethods.runAsUserCleanup;
import static apex.jorje.semantic.bcl.SystemMethods.runAsUserSetup;
import static apex.jorje.semantic.bcl.SystemMethods.runAsVersionCleanup;
import static apex.jorje.semantic.bcl.SystemMethods.runAsVersionSetup;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.PACKAGE_VERSION;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SOBJECT_USER;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SYSTEM_VERSION;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.List;

public class RunAsBlockStatement extends Statement {
    private final List<Expression> parameters;
    private final Statement statement;
    private final Loc loc;

    /**
     * Assigned only once validate has passed the count and child-error checks; emit uses it to
     * pick between the User and version branches.
     */
    private TypeInfo paramType;

    public RunAsBlockStatement(AstNode definingNode, Stmnt.RunAsBlock x) {
        super(definingNode);
        this.loc = x.loc;
        this.parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
        this.statement = AstNodeFactory.create(this, x.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, but visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            for (final Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Children are validated before the argument count is checked, so their own errors are
        // recorded even when the count is wrong.
        for (final Expression expression : parameters) {
            expression.validate(symbols, scope);
        }
        statement.validate(symbols, scope);

        // Any count but one, such as zero or two arguments, gets the invalid.runas label and
        // returns before parameters.get(0) could be reached.
        if (parameters.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
            return;
        }

        // An invalid argument or body marks this node without a label of its own and leaves
        // paramType unset.
        if (scope.getErrors().isInvalid(parameters, statement)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        paramType = parameters.get(0).getType();

        if (TypeInfoEquivalence.isEquivalent(paramType, SYSTEM_VERSION)
                || TypeInfoEquivalence.isEquivalent(paramType, PACKAGE_VERSION)
                || TypeInfoEquivalence.isEquivalent(paramType, SOBJECT_USER)) {
            // OK
        } else {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A new local slot is reserved before anything is emitted; the same index is written by
        // the ASTORE below and read by the finally emitter.
        MethodStack.MethodContext method = emitter.getMethodStack().peek();
        int index = method.getLocalVariables().add();

        for (final Expression parameter : parameters) {
            parameter.emit(emitter);
        }

        Emit finallyEmit;
        // The User check runs first; either version type takes the version setup and cleanup pair.
        if (TypeInfoEquivalence.isEquivalent(paramType, SOBJECT_USER)) {
            emitter.emit(_SyntheticLoc(), runAsUserSetup());
            finallyEmit = getFinallyEmitter(index, runAsUserCleanup());
        } else if (TypeInfoEquivalence.isEquivalent(paramType, SYSTEM_VERSION)
                || TypeInfoEquivalence.isEquivalent(paramType, PACKAGE_VERSION)) {
            emitter.emit(_SyntheticLoc(), runAsVersionSetup());
            finallyEmit = getFinallyEmitter(index, runAsVersionCleanup());
        } else {
            // Reached only when paramType matches none of the three types that validate accepts.
            throw new UnexpectedCodePathException();
        }

        // Saves the value that is on the stack after the setup call, so the finally code can hand
        // it to cleanup.
        emitter.emitVar(_SyntheticLoc(), ASTORE, index);

        // Push a finally block onto the stack to cleanup the saved RunAs details
        emitter.getTryCatchFinallyStack().push(finallyEmit);
        // The body is emitted between startTryBlock and endBlock, so the finallyEmit pushed above
        // covers it. pop is given Emit.NOOP, whereas TryCatchFinallyBlockStatement passes its
        // uncatchable-exception check here.
        emitter.getTryCatchFinallyStack().startTryBlock();
        statement.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Captures the slot index and the cleanup method; each emission reloads the saved value with
     * ALOAD and then calls cleanup on it.
     */
    private Emit getFinallyEmitter(final int index, final AsmMethod cleanup) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(_SyntheticLoc(), ALOAD, index);
                emitter.emit(_SyntheticLoc(), cleanup);
            }
        };
    }
}

package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import org.objectweb.asm.Opcodes;

/**
 * Old code units may read a local before the statement that declares it. Walked over a body before
 * it is emitted, this sets every such local to null up front, so the slot holds a value on every
 * path that reads it.
 */
public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {

    @Override
    protected boolean defaultVisit() {
        // Returning true descends into every node kind, so declarations nested anywhere in the
        // body are reached.
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, EmitScope scope) {
        LocalInfo local = node.getLocalInfo();
        // Declarations without LocalInfo are skipped.
        if (local != null && local.isUsedBeforeDefined()) {
            // A null reference stored with ASTORE, so this applies to locals held in reference
            // slots.
            scope.getEmitter().emit(Loc._SyntheticLoc(), Opcodes.ACONST_NULL);
            scope.getEmitter().emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, local.getPosition(scope.getEmitter()));
        }
        return true;
    }
}

/*
 * Compiles one catch clause of a try statement: the declared exception parameter, the body
 * statement and a local variable scope. createLocal must run before validate or emit, because both
 * read the variable it sets. Validation pushes the clause's locals onto the resolver's variable
 * stack, validates the body, and checks that the caught type resolves and is an exception type.
 * Emission stores the caught value in the variable's slot, emits the body, jumps to the enclosing
 * try's exit and then registers the handler.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

public class CatchBlockStatement extends Statement {
    private final Loc loc;
    /**
     * Source parameter whose name, modifiers and type are used by createLocal.
     */
    private final FormalParameter exception;
    private final Statement statement;
    private final LocalVariableScope locals;

    /**
     * Null until createLocal runs; validate and emit both dereference it.
     */
    private LocalInfo variable;

    public CatchBlockStatement(TryCatchFinallyBlockStatement statement, CatchBlock block) {
        super(statement);
        this.loc = Location.from(block.stmnt);
        this.exception = block.formalParameter;
        this.statement = AstNodeFactory.create(this, block.stmnt);
        this.locals = new LocalVariableScope();

        // A catch clause is returnable exactly when its body statement is.
        this.setReturnable(this.statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The push is paired with the pop in the finally block so the variable stack stays
        // balanced even if validation throws.
        symbols.variables().push(locals);

        try {
            statement.validate(symbols, scope);

            // If the statement is in an invalid state, the whole catch block is invalid.
            if (scope.getErrors().isInvalid(statement)) {
                scope.getErrors().markInvalid(this);
            }

            // Because of the else-if, an unresolved type is reported only through its resolution
            // errors and is never also reported as a non-exception type.
            if (!variable.getType().isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(variable.getType()));
            } else if (!ExceptionTypeInfoUtil.isException(getDefiningType(), variable.getType())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.catch.exception", variable.getType()));
            }
        } finally {
            symbols.variables().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The enclosing try statement's context is read before startCatchBlock. It supplies the
        // exit label.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

        emitter.getTryCatchFinallyStack().startCatchBlock();

        // On entry to a JVM handler the caught exception is on the operand stack, and the ASTORE
        // below moves it into the catch variable's local slot.
        TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);
        emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));
        statement.emit(emitter);

        // The block returned here supplies the start label used when the handler is registered
        // below.
        TryCatchFinallyStack.Block catchBlock = emitter.getTryCatchFinallyStack().endBlock();

        // Leaving the body jumps to the enclosing try's exit label instead of falling into code
        // emitted after this clause.
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.exit);

        // The handler covers tryStartForCatch up to the end of the try block, less the inline
        // copies of finally code in it, and catches the variable's type.
        emitter.getTryCatchFinallyStack().emitCatchBlock(catchBlock.start, variable.getType());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Builds the catch variable from the parameter, adding EXPLICIT_STATEMENT_EXECUTED to its
     * source modifiers. It stores the variable in this node before adding it to the resolver's
     * current variable scope, so the field is set even when the add fails. The add's result is
     * returned.
     */
    public Result<Void> createLocal(SymbolResolver symbols) {
        ModifierGroup group = ModifierGroup.builder()
                .setLoc(exception.name.loc)
                .addAstModifiers(exception.modifiers)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .build();

        // An unresolved type is not rejected here; validate reports it later.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), exception.type);

        // Construct symbol information from the variable declaration.
        LocalInfo local = LocalInfo.builder()
                .setName(exception.name)
                .setDefiningType(getDefiningType())
                .setType(type)
                .setModifiers(group)
                .build();

        this.variable = local;
        return symbols.variables().add(local);
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}

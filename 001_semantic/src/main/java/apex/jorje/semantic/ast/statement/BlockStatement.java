package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * A brace-delimited block: its child statements plus its own local variable scope. It counts as
 * returnable when any child is returnable.
 */
public class BlockStatement extends Statement {
    // The original AST node.
    private final Stmnt.BlockStmnt stmnt;
    private final Loc loc;

    // The statements contained in this block.
    private final List<Statement> statements;

    // The variables defined within this block.
    private final LocalVariableScope locals;

    public BlockStatement(AstNode definingNode, Stmnt.BlockStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);

        this.statements = AstNodeFactory.createStatements(this, stmnt.stmnts);
        this.locals = new LocalVariableScope();

        // Returnable comes from the children, e.g. { a(); return b; } is returnable because its
        // second statement is.
        this.setReturnable(MoreIterables.ensureAny(this.statements, new Predicate<Statement>() {
            public boolean apply(Statement statement) {
                return statement.isReturnable();
            }
        }));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushed before visit and popped after visitEnd, so the block is the enclosing scope for
        // both its children and its own visitEnd.
        scope.push(this);
        boolean continueTraversal = visitor.visit(this, scope);
        // When visit returns false the children are skipped, but visitEnd and pop still run,
        // keeping push and pop balanced.
        if (continueTraversal) {
            for (Statement s : this.statements) {
                s.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);

        // The finally pop keeps the validation scope balanced even if a child's validation throws.
        try {
            // Verify statements
            for (Statement statement : this.statements) {
                // Each child is validated before its constructor call kind is read, so the kind
                // comes from the validated statement.
                statement.validate(symbols, scope);

                // if this is the first statement of a block, determine if it's a call to a different constructor
                if (scope.isFirstStatementInBlock()) {
                    this.setConstructorCall(statement.getConstructorCall());
                }

                // Called once per child, after the first-statement check, so that check sees the
                // scope before the current child is counted.
                scope.incrementBlock();
            }

            // Verify unreachable statements.
            UnreachableStatementChecker unreachableStatementChecker = createUnreachableStatementChecker(this);
            unreachableStatementChecker.check(scope, statements);

            // Check if any of the children are in an invalid state.
            if (scope.getErrors().isInvalid(statements)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        // Constructor call statements are skipped here; they must be at the
        // beginning of a constructor and are emitted by the constructor preamble.
        List<Statement> statementsToEmit = FluentIterable.from(statements).filter(new Predicate<Statement>() {
            public boolean apply(Statement statement) {
                return statement.getConstructorCall() == ConstructorCall.NONE;
            }
        }).toList();

        // The flag is true for an empty block and for a block holding only a constructor call.
        emitter.emitStatementExecuted(stmnt.stmnts.loc, statementsToEmit.isEmpty(), false);

        for (Statement s : statementsToEmit) {
            s.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /*
     * Emits the statement at the specified index.
     */
    public void emit(Emitter emitter, int index) {
        // Throws unless 0 <= index < size, so an empty block rejects every index. The constructor
        // preamble uses index 0 to emit the call that emit(Emitter) skips.
        Preconditions.checkElementIndex(index, statements.size());

        statements.get(index).emit(emitter);
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Marks only the statement right after the first returnable one. For [a; return x; b; c;] only
     * b is marked. A returnable last statement marks nothing. An empty list gives a bound of -1,
     * so the loop does not run.
     */
    private static class AsGoodAsJava implements UnreachableStatementChecker {
        @Override
        public void check(ValidationScope scope, List<Statement> statements) {
            // The unreachable nodes are marked directly at the statement level.

            // First, loop from the 1st element to the next to last element.
            for (int i = 0; i < statements.size() - 1; i++) {
                // A returnable statement makes the rest of the block unreachable.
                if (statements.get(i).isReturnable()) {
                    scope.getErrors().markInvalid(statements.get(i + 1), I18nSupport.getLabel("unreachable.statement"));
                    break;
                }
            }
        }
    }

    /*
     * Older checker: marks the last statement of a top-level method block
     * as unreachable when it is not returnable.
     */
    private static class OldAndBusted implements UnreachableStatementChecker {
        @Override
        public void check(ValidationScope scope, List<Statement> statements) {
            // We only care about the top-level block of a method with a non-void return value.
            if (!scope.isOutsideMethod() && scope.getMethod().hasReturnValue()) {
                // If we aren't nested under another statement and we have statements
                if (scope.isTopLevelBlock() && !statements.isEmpty()) {
                    Statement lastStatement = Iterables.getLast(statements);
                    if (!lastStatement.isReturnable()) {
                        scope.getErrors().markInvalid(lastStatement, I18nSupport.getLabel("unreachable.statement"));
                    }
                }
            }
        }
    }

    /*
     * A checker that doesn't enforce anything.
     */
    private static class Noop implements UnreachableStatementChecker {
        @Override
        public void check(ValidationScope scope, List<Statement> statements) {
        }
    }

    /**
     * Above V200 the result is AsGoodAsJava. At V146 or below it is Noop. In between, it is
     * OldAndBusted when this block is returnable, and Noop otherwise.
     */
    private static UnreachableStatementChecker createUnreachableStatementChecker(Statement node) {
        Version version = VersionUtil.get(node);
        final UnreachableStatementChecker result;
        if (version.isLessThanOrEqual(Version.V200)) {
            if (version.isLessThanOrEqual(Version.V146) || !node.isReturnable()) {
                result = new Noop();
            } else {
                result = new OldAndBusted();
            }
        } else {
            result = new AsGoodAsJava();
        }
        return result;
    }

    private interface UnreachableStatementChecker {
        void check(ValidationScope scope, List<Statement> statements);
    }
}

/*
 * Models an if / else-if / else chain as a list of IfBlockStatement arms plus an else statement,
 * which is NOOP when there is no else. The constructor gives every arm the same exit label. The
 * statements view joins the arms and the else into one sequence that drives traversal, validation
 * and the returnable flag. Emission makes a fresh exit label, points each arm at it, emits the
 * arms and then the else, and places the exit label last, so an arm that runs skips all that
 * follows it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {
    private final List<IfBlockStatement> ifBlockStatements;
    private final Statement elseStatement;
    private final Loc loc;
    private Label exit;
    private final Iterable<Statement> statements;

    public IfElseBlockStatement(AstNode definingNode, Stmnt.IfElseBlock stmnt) {
        super(definingNode);
        loc = Location.from(stmnt);
        // This label is handed to the arms at construction; emit replaces it, so it holds only
        // until the first emit.
        exit = new Label();
        final ImmutableList.Builder<IfBlockStatement> builder = ImmutableList.builder();
        // filterNotNull drops null entries, so the arm list can be shorter than the parsed list of
        // blocks.
        for (Iterator<?> iterator = AstNodeFactory.filterNotNull(stmnt.ifBlocks).iterator(); iterator.hasNext();) {
            IfBlock ifBlock = (IfBlock) iterator.next();
            builder.add(new IfBlockStatement(this, loc, exit, ifBlock));
        }
        ifBlockStatements = builder.build();
        elseStatement = stmnt.elseBlock.match(new Optional.MatchBlock<ElseBlock, Statement>() {
            @Override
            public Statement _case(Optional.Some<ElseBlock> x) {
                return AstNodeFactory.create(IfElseBlockStatement.this, x.value.stmnt);
            }

            @Override
            public Statement _case(Optional.None<ElseBlock> x) {
                return Statement.NOOP;
            }
        });
        // The else comes last in this concatenated view, so iterating it follows source order.
        statements = Iterables.concat(ifBlockStatements, Collections.singletonList(elseStatement));
        // The arms and the else are passed together, so every branch, including a NOOP else, takes
        // part in the returnable flag.
        setReturnable(statements);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Statement statement : statements) {
            statement.validate(symbols, scope);
        }
        // Checks the arm list and the else directly; together they cover the same nodes as
        // statements.
        if (scope.getErrors().isInvalid(ifBlockStatements, elseStatement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Arms emit in source order. A false condition falls through to the next arm, and the last
        // false falls into the else.
        // A statement in a finally block is emitted more than once, each copy with its own exit.
        exit = new Label();
        for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
            // Each arm is pointed at this emission's label before it emits, so its GOTO targets
            // the right place.
            ifBlockStatement.setExit(exit);
            ifBlockStatement.emit(emitter);
        }
        elseStatement.emit(emitter);

        // Bump the coverage count on interesting line when
        // it is the last statement to execute and no "else" is included.
        if (elseStatement == Statement.NOOP) {
            emitter.emitStatementExecuted(loc, true, true);
        }

        // Placed after the else, so the GOTO of an arm that ran lands past the else as well.
        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

/*
 * Marker statement that, when emitted, asks the emitter to record that the code at executedLoc is
 * executed, passing its zeroStatements and trackCodeCoverage flags through unchanged. Instances
 * come from two factories, which differ only in the location getLoc reports.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;

/**
 * Statement emitted in between other statements that tracks
 * the line that will next be executed.
 */
public class StatementExecuted extends SimpleStatement {
    /**
     * executedLoc is what the emitter records; statementLoc is what getLoc returns. The two are
     * equal for createReal and differ for createSynthetic.
     */
    private final Loc executedLoc;
    private final Loc statementLoc;
    private final boolean zeroStatements;
    private final boolean trackCodeCoverage;

    private StatementExecuted(AstNode definingNode, Loc executedLoc, Loc statementLoc, boolean zeroStatements, boolean trackCodeCoverage) {
        // Uses SimpleStatement's one-argument constructor, so every marker is returnable.
        super(definingNode);
        this.executedLoc = executedLoc;
        this.statementLoc = statementLoc;
        this.zeroStatements = zeroStatements;
        this.trackCodeCoverage = trackCodeCoverage;
    }

    /**
     * getLoc reports a synthetic location, but the emitted marker still carries loc.
     */
    public static Statement createSynthetic(AstNode definingNode, Loc loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, _SyntheticLoc(), zeroStatements, trackCodeCoverage);
    }

    public static Statement createReal(AstNode definingNode, Loc loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, loc, zeroStatements, trackCodeCoverage);
    }

    @Override
    public Loc getLoc() {
        return statementLoc;
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(executedLoc, zeroStatements, trackCodeCoverage);
    }
}

/*
 * Defines a boolean test node that, besides the usual traversal, validation and emission, gives
 * the bytecode emitter the label to jump to when the test is false. NOOP is a placeholder
 * condition: it does nothing on traverse, validate or emit, returns no false label and reports a
 * synthetic location.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

public interface Condition extends AstNode {
    Condition NOOP = new Condition() {
        @Override
        public Label getFalseLabel(Emitter emitter) {
            return null;
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {

        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {

        }

        @Override
        public void emit(Emitter emitter) {

        }

        @Override
        public TypeInfo getDefiningType() {
            // The placeholder belongs to no type, so asking it for one throws instead of returning
            // a value.
            throw new UnexpectedCodePathException();
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * Returns the label that emitted code jumps to when the test is false; the placeholder returns
     * null, so callers must handle a missing label.
     */
    Label getFalseLabel(Emitter emitter);
}

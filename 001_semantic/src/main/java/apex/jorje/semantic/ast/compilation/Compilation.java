/*
 * Base class for compilation nodes that produce a CompilationOutput when emitted. It also supplies
 * a shared INVALID placeholder node. Subclasses record their output in emit through the
 * package-private setOutput, and callers read it afterwards with getOutput.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public abstract class Compilation implements AstNode {
    /**
     * A placeholder node. Traversal and emission do nothing, validation only marks it invalid, and
     * getDefiningType throws, so callers must not ask it for a type.
     */
    public static final Compilation INVALID = new Compilation() {
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        public void emit(Emitter emitter) {
        }

        public Loc getLoc() {
            return apex.jorje.data.Loc._SyntheticLoc();
        }

        public TypeInfo getDefiningType() {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Stays null until a subclass's emit calls setOutput. The assert in getOutput fires only when
     * assertions are enabled; otherwise null is returned.
     */
    private CompilationOutput output = null;

    protected Compilation() {
    }

    public CompilationOutput getOutput() {
        assert output != null : "output is not set";

        return output;
    }

    /**
     * Package-private, so only classes in this package can set the output.
     */
    void setOutput(CompilationOutput output) {
        this.output = output;
    }
}

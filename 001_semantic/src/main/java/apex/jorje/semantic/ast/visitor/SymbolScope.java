/*
 * Keeps the symbol resolver's variable-scope stack and static-context flag in step with the AST
 * walk, and carries the code unit's Errors for visitors to report into. Blocks, for-each loops,
 * for loops, catch blocks and methods push their locals on entry and pop them on exit. Fields,
 * methods and constructor preambles set the static flag on entry and clear it on exit. Pushes and
 * pops must pair in nesting order, because each pop removes the newest variable scope whatever
 * node is passed.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilerContext;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class SymbolScope extends Scope {

    private final SymbolResolver symbols;
    private final Errors errors;

    public SymbolScope(SymbolResolver symbols, Errors errors) {
        this.symbols = symbols;
        this.errors = errors;
    }

    /**
     * The resolver comes from the compiler context, while the error sink belongs to the single
     * code unit being processed.
     */
    public static SymbolScope create(CompilerContext context, CodeUnit codeUnit) {
        return new SymbolScope(context.getSymbolResolver(), codeUnit.getErrors());
    }

    @Override
    public void push(BlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(BlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForEachStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForEachStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForLoopStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForLoopStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(CatchBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(CatchBlockStatement node) {
        symbols.variables().pop();
    }

    /**
     * A field's initializer is resolved in static context exactly when the field carries the
     * STATIC modifier. No variable scope is pushed, so pop only clears the flag.
     */
    @Override
    public void push(Field node) {
        symbols.staticContext().set(node.getModifiers().has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Field node) {
        symbols.staticContext().clear();
    }

    /**
     * The assertion requires an empty variable stack on entry, so no block scope from an earlier
     * member is still open. The method's locals then become the bottom scope, and nested blocks
     * stack above them.
     */
    @Override
    public void push(final Method node) {
        assert symbols.variables().numberOfScopes() == 0;
        symbols.variables().push(node.getLocals());
        ModifierGroup modifiers = node.getModifiers();
        symbols.staticContext().set(modifiers.has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Method node) {
        symbols.variables().pop();
        symbols.staticContext().clear();
        // After the method's own scope is popped, the count must be back to zero. This checks that
        // every nested push inside the body was matched by a pop.
        assert symbols.variables().numberOfScopes() == 0;
    }

    @Override
    public void push(ConstructorPreamble node) {
        // A constructor preamble always resolves as non-static, whatever the constructor's
        // modifiers.
        symbols.staticContext().set(false);
    }

    @Override
    public void pop(ConstructorPreamble node) {
        symbols.staticContext().clear();
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }
}

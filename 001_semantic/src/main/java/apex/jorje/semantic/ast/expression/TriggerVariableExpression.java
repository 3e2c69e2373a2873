/*
 * Resolves a Trigger.<name> reference through the symbol resolver for the defining type. It stores
 * the resulting TriggerVariable, which supplies both the type and the accessor method to call.
 * Emit reads that stored variable, so it depends on validate having found one.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * A trigger context variable such as Trigger.new, typed after the trigger's object.
 */
public class TriggerVariableExpression extends Expression {

    private final Loc loc;
    private final Identifier variable;
    /**
     * Null until validate runs, and still null if the name is unknown.
     */
    private TriggerVariable triggerVariable;

    public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.variable = x.variable;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        triggerVariable = symbols.getTriggerVariable(getDefiningType(), variable.value);
        if (triggerVariable == null) {
            // The error points at the name rather than the whole expression, and quotes it as
            // Trigger.<name>.
            scope.getErrors().markInvalid(this, variable.loc,
                    I18nSupport.getLabel("variable.does.not.exist", "Trigger." + variable.value));
            return;
        }
        setType(triggerVariable.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emit(loc, triggerVariable.getAsmMethod());
        // The accessor's result is cast to the emit type of the variable's type before later code
        // uses it.
        emitter.emitType(loc, Opcodes.CHECKCAST, TypeInfoUtil.getEmitType(triggerVariable.getType()));
        // Used as a statement, the value is discarded.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

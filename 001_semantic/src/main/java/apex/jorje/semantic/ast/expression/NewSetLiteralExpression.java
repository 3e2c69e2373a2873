/*
 * Builds a set from listed elements of one declared element type. validate checks the
 * type-argument count and the element type before looking at any element. It then validates each
 * element and checks that it can be assigned to that type. emit creates the set and, for each
 * element, converts it and calls add through the helper shared with NewSetInitExpression.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * new Set&lt;T&gt;{a, b}: each element is converted to T and added in source order.
 */
public class NewSetLiteralExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;
    /**
     * Resolved in validate; emit uses it as the conversion target for every element.
     */
    private TypeInfo elementType;
    private TypeInfo type;

    public NewSetLiteralExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.SetLiteralCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.elements = AstNodeFactory.createExpressions(this, x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression element : elements) {
                element.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Exactly one type argument is allowed; new Set<String, Integer>{} stops here before any
        // element is examined.
        if (types.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.set.init"));
            return;
        }
        elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
        // When the element type fails this check, the elements are never validated, so their
        // errors are not reported.
        if (!CollectionExpressionUtils.validateCollection(
                getDefiningType(), Lists.newArrayList(elementType), scope, this)
                || scope.getErrors().isInvalid(this)) {
            return;
        }

        // Every element is checked, so all element errors are reported in one pass.
        for (Expression element : elements) {
            element.validate(symbols, scope);
            if (scope.getErrors().isInvalid(element)) {
                scope.getErrors().markInvalid(this);
            } else if (!Distance.get().canAssign(getDefiningType(), element.getType(), elementType)) {
                // Assignability is checked only for elements that validated cleanly, so a broken
                // element yields one error rather than two.
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.set.initial.expression.type", elementType, element.getType()));
            }
        }

        // The set type is set even when some element was marked invalid above, because the loop
        // does not return.
        type = GenericTypeInfoFactory.createSet(elementType);
        setType(type);
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        for (Expression element : elements) {
            // For each element, the set is duplicated, the converted element is pushed, and add is
            // called. add's boolean result is popped, which leaves the stack back at [set] for the
            // next element. With an empty brace list, only the constructor runs.
            emitter.emit(loc, Opcodes.DUP);
            element.emit(emitter);
            TypeConversion.emit(loc, emitter, element.getType(), elementType);
            emitter.emit(loc, NewSetInitExpression.setMethod(type, "add", TypeInfos.BOOLEAN));
            emitter.emit(loc, Opcodes.POP);
        }
        // Unless the expression is top level, the set stays on the stack as the value.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

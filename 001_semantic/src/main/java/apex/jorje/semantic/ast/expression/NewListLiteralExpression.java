/*
 * Models a list literal with one type argument and a list of element expressions, checks each
 * element against the element type, and emits code that fills a new list. validate resolves the
 * element type and sets the type that emit uses, so it must run first. At run time the list is
 * constructed empty, and each element is appended in order after being converted to the element
 * type.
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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewListLiteralExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    /**
     * Element nodes in source order; emit appends them in the same order.
     */
    private final List<Expression> elements;
    private GenericTypeInfo type;

    public NewListLiteralExpression(
            AstNode definingNode, Expr.NewExpr expr, ObjectCreator.ListLiteralCreator x) {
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

        // Any count other than one, two for example, gets the list init message, and no type is
        // set.
        if (types.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.init"));
        } else {
            TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
            if (!CollectionExpressionUtils.validateList(
                    getDefiningType(), elementType, scope, this)) {
                return;
            }

            // Every element is checked even after one fails, so every bad element is reported;
            // type is still set after the loop once the element type itself was accepted.
            for (Expression element : elements) {
                element.validate(symbols, scope);
                if (scope.getErrors().isInvalid(element)) {
                    scope.getErrors().markInvalid(this);
                } else if (!Distance.get()
                        .canAssign(getDefiningType(), element.getType(), elementType)) {
                    scope.getErrors()
                            .markInvalid(
                                    this,
                                    I18nSupport.getLabel(
                                            "invalid.list.initial.expression.type",
                                            elementType,
                                            element.getType()));
                }
            }

            type = GenericTypeInfoFactory.createList(elementType);
            setType(type);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // After the constructor one list reference remains; in each pass of the loop it is
        // duplicated, the converted element is pushed, and addNoReturn consumes the duplicate and
        // the element.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        for (Expression element : elements) {
            emitter.emit(loc, Opcodes.DUP);
            element.emit(emitter);
            // Converts the value from the element expression's own type to the list's element
            // type, matching the assignability that validate allowed.
            TypeConversion.emit(
                    loc, emitter, element.getType(), CollectionTypeInfoUtil.getElementType(type));
            emitter.emit(loc, ListMethods.addNoReturn(type));
        }
        // When isTopLevel holds, the literal's list is popped because nothing consumes it.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

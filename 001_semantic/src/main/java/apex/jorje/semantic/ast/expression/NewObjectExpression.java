/*
 * Creates an instance with new Type(arguments). validate checks the arguments, then resolves and
 * vets the type. It then looks up a constructor named <init> that matches the argument types and
 * checks that the constructor can be called from here. emit allocates the object and calls either
 * that constructor or, when none was chosen, the type's plain constructor. The constructor field
 * links the two methods: a null value selects the plain path.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * new Type(arguments): creates an instance through the constructor chosen by the argument types.
 */
public class NewObjectExpression extends Expression {

    private final Loc loc;
    private final TypeRef typeRef;
    private final List<Expression> parameters;
    /**
     * Set in validate from typeRef; emit needs it for NEW and for the plain constructor.
     */
    private TypeInfo type;
    /**
     * Stays null for a record created with no arguments when no listed constructor matches; emit
     * uses that null to pick the plain constructor.
     */
    private MethodInfo constructor;

    public NewObjectExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.NormalObjectCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        this.parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every argument is validated before any of them is judged, so errors from all of them are
        // reported.
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }
        if (scope.getErrors().isInvalid(parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }
        // Interfaces and abstract types are rejected before the constructor lookup, so no
        // constructor error is reported for them.
        if (type.getUnitType() == UnitType.INTERFACE || type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.new.abstract", type));
            return;
        }

        // Lists.transform gives a lazy view, so each argument's type is read when the list is
        // used, which is after all arguments were validated above.
        List<TypeInfo> argumentTypes = Lists.transform(parameters, MethodCallExpression.TO_TYPE);
        // Constructors are looked up as methods named <init> returning void, with the argument
        // types as the signature.
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.OBJECT, type,
                SignatureFactory.create("<init>", TypeInfos.VOID, argumentTypes));
        // Records always have a no-argument constructor, whether or not their table lists one.
        if (!result.hasResult() && parameters.isEmpty() && type.getBasicType() == BasicType.SOBJECT) {
            setType(type);
            setNotNullable();
            return;
        }
        // When the lookup failed, addIfError records an error naming the type and the argument
        // type names, and validation stops.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("invalid.constructor",
                type, MethodCallExpression.typeNames(argumentTypes)))) {
            return;
        }
        constructor = result.get();

        // A constructor that was found can still be out of reach for the calling type; any
        // messages returned here make the node invalid.
        List<String> visibilityErrors = MethodCallVisibility.calculate(
                getDefiningType(), symbols.getAccessEvaluator(), scope.isTestMethod(), constructor);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        setType(type);
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        // The new reference is duplicated: one copy is consumed by the constructor call and the
        // other remains as the value.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        if (constructor == null) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else {
            // Arguments are emitted in order, converted to the constructor's declared parameter
            // types, before the call.
            MethodCallExpression.emitArguments(emitter, loc, parameters, constructor.getParameterTypes());
            emitter.emit(loc, constructor.getAsmMethod());
        }
        // Unless the expression is top level, the new object stays on the stack as the value.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * The type as written in the source, for printing.
     */
    public String getMethodName() {
        // Prints typeRef with a fresh PrintContext; this works without validation.
        return PrinterUtil.get().getFactory().typeRefPrinter().print(typeRef, new PrintContext());
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }
}

/*
 * Resolves a named method call. The constructor splits the dotted names: a ReferenceExpression of
 * kind METHOD holds every name but the last, and the last name is the method. validate resolves
 * the reference and the arguments, looks up the overload by name and argument types in the
 * reference's context, then checks visibility and whether the call is static or instance. It then
 * takes the return type and runs the method's own validators. emit pushes the receiver and the
 * converted arguments, adds the profiling hook and invokes, casting or popping the result when
 * needed. TO_TYPE, typeNames and emitArguments are shared with the constructor and Java call
 * expressions.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * A call of a named method: foo(), a.b.foo(), Type.foo(), expr.foo(). The overload is chosen by
 * the argument types.
 */
public class MethodCallExpression extends Expression {

    /**
     * Maps an expression to its type; it is only meaningful after that expression has validated.
     */
    static final Function<Expression, TypeInfo> TO_TYPE = new Function<Expression, TypeInfo>() {
        @Override
        public TypeInfo apply(Expression expression) {
            return expression.getType();
        }
    };

    private final Loc loc;
    private final Identifier nameUsed;
    /**
     * Supplies the identifier context and the receiver type that the lookup uses.
     */
    private final ReferenceExpression referenceExpression;
    private final List<Expression> inputParameters;
    /**
     * Set as soon as the lookup succeeds, even when a later visibility or static check marks the
     * node invalid.
     */
    private MethodInfo method;

    public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.nameUsed = Iterables.getLast(x.names);
        // For names [a, b, foo] the reference covers [a, b] and foo is the method name; a bare
        // foo() gives an empty reference list.
        this.referenceExpression = new ReferenceExpression(
                this, x.loc, x.dottedExpr, x.names.subList(0, x.names.size() - 1), ReferenceType.METHOD);
        this.inputParameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            referenceExpression.traverse(visitor, scope);
            for (Expression parameter : inputParameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referenceExpression.validate(symbols, scope);
        for (Expression parameter : inputParameters) {
            parameter.validate(symbols, scope);
        }
        // A failed argument or reference has already reported its own error, so this node is
        // marked invalid with no message.
        if (scope.getErrors().isInvalid(inputParameters, referenceExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        IdentifierContext context = referenceExpression.getContext();
        TypeInfo type = referenceExpression.getType();
        List<TypeInfo> argumentTypes = Lists.transform(inputParameters, TO_TYPE);
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), context, type,
                SignatureFactory.create(nameUsed.value, TypeInfos.VOID, argumentTypes));
        // The error names the method, the comma-joined argument types and the type that was
        // searched.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("method.does.not.exist",
                nameUsed.value, typeNames(argumentTypes), type))) {
            return;
        }
        method = result.get();

        List<String> visibilityErrors = MethodCallVisibility.calculate(
                getDefiningType(), symbols.getAccessEvaluator(), scope.isTestMethod(), method);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        // An instance method cannot be called through a type name, nor called bare while the
        // resolver is in a static context, such as a bare instance call inside a static method.
        if (!isStatic && (context == IdentifierContext.STATIC
                || (context == IdentifierContext.NONE && symbols.staticContext().get()))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.non.static.method.context", method));
            return;
        }
        // A static method cannot be called through a value.
        if (isStatic && context == IdentifierContext.OBJECT) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.static.method.context", method));
            return;
        }

        // The type is set before the method's own validators run, and each validator receives this
        // node.
        setType(method.getReturnType());
        for (BuiltInMethodValidator validator : method.getValidators()) {
            validator.validate(symbols, scope, this);
        }
    }

    /**
     * Example: [Integer, String] becomes "Integer, String", using Apex type names.
     */
    static String typeNames(List<TypeInfo> types) {
        return Joiner.on(", ").join(Lists.transform(types, TypeInfo.TO_APEX_NAME));
    }

    /**
     * Pushes each argument converted to the parameter type the chosen method declares.
     */
    static void emitArguments(Emitter emitter, Loc loc, List<Expression> arguments, List<TypeInfo> parameterTypes) {
        // Argument i is converted to parameter i, so parameterTypes must be at least as long as
        // arguments.
        for (int i = 0; i < arguments.size(); i++) {
            arguments.get(i).emit(emitter);
            TypeConversion.emit(loc, emitter, arguments.get(i).getType(), parameterTypes.get(i));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        // A bare call of an instance method goes to "this".
        if (!isStatic && referenceExpression.getContext() == IdentifierContext.NONE) {
            // Inside an instance method, slot 0 holds "this", and it is pushed before anything the
            // reference emits.
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
        }
        referenceExpression.emit(emitter);
        emitArguments(emitter, loc, inputParameters, method.getParameterTypes());
        // The profiling hook is emitted after the arguments, right before the invoke.
        method.getProfilingType().emit(emitter, this);
        // A super call uses invokespecial, so the superclass body runs instead of a virtual
        // dispatch that could reach an override.
        emitter.emit(loc, referenceExpression.isSuper()
                ? method.getAsmMethodBuilder().invokeSpecial().build()
                : method.getAsmMethod());
        // The CHECKCAST narrows the returned object to the emit type of the method's Apex return
        // type.
        if (method.needsReturnTypeConversion()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, TypeInfoUtil.getEmitType(method.getReturnType()));
        }
        // As a statement, a returned value is popped; a void method leaves nothing.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    public MethodInfo getMethod() {
        return method;
    }

    public String getMethodName() {
        return nameUsed.value;
    }

    public Identifier getNameUsed() {
        return nameUsed;
    }

    public ReferenceExpression getReferenceExpression() {
        return referenceExpression;
    }
}

/*
 * Resolves and emits a call of a static method on a Java class. validate validates the arguments
 * first, then finds the class from every name but the last through
 * JavaVariableExpression.lookupClass, wraps it as a type and looks up the last name as a method,
 * matched by argument types in STATIC context. A successful lookup stores the method and takes its
 * return type as this node's type. emit pushes the converted arguments, invokes the method and
 * drops any result when the call is a statement.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * java:pkg.Class.method(arguments): calls a static method of a Java class from trusted code.
 */
public class JavaMethodCallExpression extends Expression {

    private final Loc loc;
    /**
     * The full dotted path: every name but the last names the class, and the last names the
     * method.
     */
    private final List<Identifier> names;
    private final List<Expression> inputParameters;
    /**
     * Null until the lookup in validate succeeds, so emit needs a validated node.
     */
    private MethodInfo method;

    public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.names = x.names;
        this.inputParameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The arguments are traversed only when visit returns true, but visitEnd is always called.
        if (visitor.visit(this, scope)) {
            for (Expression parameter : inputParameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : inputParameters) {
            parameter.validate(symbols, scope);
        }
        if (scope.getErrors().isInvalid(inputParameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // A null class means lookupClass has already marked this node invalid, so no second
        // message is added.
        Class<?> clazz = JavaVariableExpression.lookupClass(this, scope, names);
        if (clazz == null) {
            return;
        }

        TypeInfo type = JavaTypeInfoUtil.get().createJava(clazz);
        String name = Iterables.getLast(names).value;
        List<TypeInfo> argumentTypes = Lists.transform(inputParameters, MethodCallExpression.TO_TYPE);
        // STATIC context matches emit, which pushes no receiver, only the arguments.
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.STATIC, type,
                SignatureFactory.create(name, TypeInfos.VOID, argumentTypes));
        // The error message names the method, the comma-joined argument types and the Java type it
        // was looked up on.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("method.does.not.exist",
                name, MethodCallExpression.typeNames(argumentTypes), type))) {
            return;
        }
        method = result.get();
        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // A static call has no receiver, so the arguments come first on the stack.
        MethodCallExpression.emitArguments(emitter, loc, inputParameters, method.getParameterTypes());
        emitter.emit(loc, method.getAsmMethod());
        // As a statement, a method that returns a value has that value popped, and a void method
        // leaves nothing to pop.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}

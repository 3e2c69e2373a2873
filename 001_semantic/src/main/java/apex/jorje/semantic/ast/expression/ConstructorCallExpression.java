/*
 * Validates and emits an explicit constructor call, and leaves the choice of target type to the
 * subclass through getTargetType. validate runs in a fixed order: the arguments first, then the
 * placement of the call, then instance references in the arguments, then the lookup of a "<init>"
 * overload by argument types, then visibility. The first failing step marks the node invalid and
 * stops. Only when the lookup succeeds is the resolved method stored, and emit relies on it to
 * push the receiver and the converted arguments and to invoke that constructor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * this(...) or super(...): a call of another constructor, allowed only as the first statement of
 * a constructor. The constructor preamble emits it.
 */
abstract class ConstructorCallExpression extends Expression {

    private final Loc loc;
    /**
     * Used only in the error message for a call that is in the wrong place.
     */
    private final String keyword;
    /**
     * Handed to setConstructorCall, but only after every validation check has passed.
     */
    private final ConstructorCall constructorCall;
    /**
     * Package-private rather than private, so code in this package, such as subclasses, can read
     * the arguments.
     */
    final List<Expression> inputParameters;
    /**
     * Null until the overload lookup in validate succeeds, so emit may only run on a node that
     * validated.
     */
    private MethodInfo method;

    ConstructorCallExpression(AstNode definingNode, Loc loc, GroupedList<Expr> inputParameters, String keyword,
            ConstructorCall constructorCall) {
        super(definingNode);
        this.loc = loc;
        this.keyword = keyword;
        this.constructorCall = constructorCall;
        // The arguments are built as child expressions whose defining node is this call.
        this.inputParameters = AstNodeFactory.createExpressions(this, inputParameters);
    }

    /**
     * The type whose constructor is called, or null when there is none.
     */
    abstract TypeInfo getTargetType();

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : inputParameters) {
            parameter.validate(symbols, scope);
        }
        // A failed argument has already reported its own error, so this node is marked invalid
        // with no message and no later check runs.
        if (scope.getErrors().isInvalid(inputParameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // All five conditions must hold: inside a method, that method is a constructor, the block
        // is its top-level block, this is its first statement, and the expression is the whole
        // statement.
        if (scope.isOutsideMethod() || !scope.getMethod().isConstructor() || !scope.isTopLevelBlock()
                || !scope.isFirstStatementInBlock() || !isTopLevel()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.call", keyword));
            return;
        }

        // The arguments run before the object is constructed, so they cannot use its instance state.
        IllegalInstanceReferenceVisitor instanceReferences = new IllegalInstanceReferenceVisitor();
        // The traversal does not end validation; the target and overload checks below still run
        // after it.
        for (Expression parameter : inputParameters) {
            parameter.traverse(instanceReferences, scope);
        }

        TypeInfo target = getTargetType();
        // A null target is reported with the no.super.type label, which names the defining type.
        if (target == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", getDefiningType()));
            return;
        }

        // Lists.transform gives a lazy view that reads the type of each validated argument.
        List<TypeInfo> argumentTypes = Lists.transform(inputParameters, MethodCallExpression.TO_TYPE);
        // "<init>" is the JVM name of a constructor, and the signature is looked up in OBJECT
        // context against the target type.
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.OBJECT, target,
                SignatureFactory.create("<init>", TypeInfos.VOID, argumentTypes));
        // addIfError returns true when the lookup failed, after recording invalid.constructor with
        // the target and the comma-joined argument type names.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("invalid.constructor",
                target, MethodCallExpression.typeNames(argumentTypes)))) {
            return;
        }
        method = result.get();

        // Visibility is judged from the defining type, and the call may or may not sit in a test
        // method.
        List<String> visibilityErrors = MethodCallVisibility.calculate(
                getDefiningType(), symbols.getAccessEvaluator(), scope.isTestMethod(), method);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        // The constructor call and the VOID type are recorded only once every earlier check has
        // passed.
        setConstructorCall(constructorCall);
        setType(TypeInfos.VOID);
    }

    @Override
    public void emit(Emitter emitter) {
        // Slot 0 of a constructor holds the object under construction, and it is the receiver of
        // the <init> call.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        MethodCallExpression.emitArguments(emitter, loc, inputParameters, method.getParameterTypes());
        // No POP follows, since a constructor call leaves no value.
        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public int getNumParameters() {
        return inputParameters.size();
    }
}

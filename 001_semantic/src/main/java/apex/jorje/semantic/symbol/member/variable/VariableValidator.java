package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.LegacyVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

/**
 * Checks whether one variable access at a single AST node is legal; each validate method reports
 * at most one error on that node and returns false on the first failed rule.
 */
public class VariableValidator {
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final AstNode node;
    private final Visibility.CheckType checkType;

    public VariableValidator(SymbolResolver symbols, ValidationScope scope, AstNode node, Visibility.CheckType checkType) {
        this.symbols = symbols;
        this.scope = scope;
        this.node = node;
        this.checkType = checkType;
    }

    @SfdcCalled
    public SymbolResolver getSymbols() {
        return symbols;
    }

    @SfdcCalled
    public ValidationScope getScope() {
        return scope;
    }

    @SfdcCalled
    public AstNode getNode() {
        return node;
    }

    /**
     * Checks run in order: the declaring type, then the member itself, then the variable's own
     * type. Only the first failure is reported.
     */
    public boolean validateVisibility(Variable variable) {
        if (!Visibility.isTypeVisibleInImplicitReference(
            symbols.getAccessEvaluator(),
            node.getDefiningType(),
            variable.getDefiningType(),
            scope.isTestMethod())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getDefiningType()));
            return false;
        }

        // A property that is not visible may still be accepted under the legacy property write rules
        if (!Visibility.isMemberVisible(node.getDefiningType(), variable, scope.isTestMethod(), checkType)
            && !(
            variable.getMemberType() == Member.Type.PROPERTY
                && LegacyVisibility.isLegacyVisibleForPropertyWrites(node.getDefiningType(), variable)
        )) {
            scope.getErrors().markInvalid(node,
                I18nSupport.getLabel("variable.not.visible", variable.getDefiningType() + "." + variable.getName()));
            return false;
        }

        // Even a visible member is rejected when its declared type cannot be seen from the
        // accessing type.
        if (!Visibility.isTypeVisibleInImplicitReference(
            symbols.getAccessEvaluator(),
            node.getDefiningType(),
            variable.getType(),
            scope.isTestMethod())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getType()));
            return false;
        }
        return true;
    }

    /**
     * A bare identifier (previous == NONE) has no qualifier, so it is judged by the static context
     * alone. A qualified access is judged by whether the qualifier was a type (STATIC) or an
     * instance.
     */
    public boolean validateContext(AbstractFieldInfo info, VariableVisitor.Context context) {
        // Ensure we aren't forward referencing the field. Only bare identifiers are checked.
        if (symbols.fields().isIllegalForwardReference(
            info)
            && context.previous == IdentifierContext.NONE) {
            scope.getErrors().markInvalid(node, context.loc, I18nSupport.getLabel("illegal.forward.reference", info.getName()));
            return false;
        }

        // Bare non-static because of staticContext
        if (symbols.staticContext().get() // we're in a static context
            && !info.getModifiers().has(ModifierTypeInfos.STATIC) // the field is non-static
            && context.previous == IdentifierContext.NONE // we have just a bare identifier
        ) {
            scope.getErrors().markInvalid(
                node,
                context.loc,
                I18nSupport.getLabel("invalid.non.static.variable.context", info.getName(), info.getDefiningType())
            );
            return false;
        }

        // Non-static dotted from static
        if (!info.getModifiers().has(ModifierTypeInfos.STATIC) // the field is non-static
            && context.previous == IdentifierContext.STATIC // we're accessing from a static context
        ) {
            scope.getErrors().markInvalid(
                node,
                context.loc,
                I18nSupport.getLabel("invalid.non.static.variable.context", info.getName(), info.getDefiningType())
            );
            return false;
        }

        // Static dotted from non-static
        if (info.getModifiers().has(ModifierTypeInfos.STATIC) // the field is static
            && context.previous != IdentifierContext.STATIC // we're accessing from a non-static context
            && context.previous != IdentifierContext.NONE // we're accessing through a qualifier
        ) {
            scope.getErrors().markInvalid(
                node,
                context.loc,
                I18nSupport.getLabel("invalid.static.variable.context", info.getName(), info.getDefiningType())
            );
            return false;
        }
        return true;
    }

    /**
     * A final field may be stored outside the first initialization only when the store happens
     * outside a method, in a static initializer, in a constructor or trigger body, or in code of a
     * different defining type. The condition leaves every other case open to storing.
     */
    public boolean validateFinalField(AbstractFieldInfo info, VariableVisitor.Context context) {
        if (!context.isInitialStore // we're not initializing
            && info.getModifiers().has(ModifierTypeInfos.FINAL) // the field is final
            && !scope.isOutsideMethod() // we're in a method
            && !scope.getMethod().isStaticInitialization() // and not in a static initializer
            && info.getDefiningType() == scope.getMethod().getDefiningType() // and we're local to this type
            && !scope.getMethod().isConstructor() // and not in a constructor
            && !scope.getMethod().isTriggerInvoke() // and not in a trigger
        ) {
            scope.getErrors().markInvalid(node,
                context.loc,
                I18nSupport.getLabel("invalid.final.field.assignment", info.getName()));
            return false;
        }
        return true;
    }

    /**
     * Property accessors and trigger methods skip the final-field rule entirely. Everywhere else a
     * final property is held to the same rule as a final field.
     */
    public boolean validateFinalProperty(AbstractFieldInfo info, VariableVisitor.Context context) {
        if (scope.isOutsideMethod() // we're not in a method
            || !(scope.getMethod().isPropertyAccessor() // we're not in a property accessor
            || scope.getMethod().isTriggerInvoke()) // or a trigger method
        ) {
            return validateFinalField(info, context);
        }
        return true;
    }

    /**
     * Only reports the error. The caller decides whether to stop.
     */
    public void illegalStore(Variable info, VariableVisitor.Context context) {
        scope.getErrors().markInvalid(node,
            context.loc,
            I18nSupport.getLabel("invalid.field.type.store",
                info.getName(),
                info.getDefiningType()));
    }

    public void illegalLoad(Variable info, VariableVisitor.Context context) {
        scope.getErrors().markInvalid(node,
            context.loc,
            I18nSupport.getLabel("invalid.field.type.load",
                info.getName(),
                info.getDefiningType()));
    }
}

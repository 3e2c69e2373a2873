/*
 * Registers fields and methods on their defining types and checks modifiers and annotations. Type
 * nodes return true on entry, so their members are handled first. Each member's `visitEnd`
 * validates its modifier rules and, unless the member is excluded, adds it to the defining type's
 * field or method table. At the type's own `visitEnd`, those tables are resolved and the type's
 * modifiers are validated. Block statements are not entered, so method bodies are never walked.
 * Method signatures are resolved on entry, before parameters are visited.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

/*
 * Resolve members (fields and methods) and validate modifiers
 */
public class MemberVisitor extends AstVisitor<SymbolScope> {
    private static void validateTestSetupClass(AnnotationContext context, UserClass node) {
        boolean methodHasTestSetup = false;
        boolean methodHasSeeAllData = false;
        for (MethodInfo method : Collections2.filter(node.getDefiningType().methods().all(), Predicates.not(MethodTable.CONSTRUCTORS_ONLY))) {
            methodHasSeeAllData |= hasSeeAllData(method.getModifiers());
            if (method.getModifiers().some(AnnotationTypeInfos.TEST_SETUP)) {
                methodHasTestSetup = true;
            }
            if (methodHasSeeAllData && methodHasTestSetup) {
                context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.see.all.data"));
                return;
            }
        }
        boolean classHasSeeAllData = hasSeeAllData(node.getDefiningType().getModifiers());
        if (classHasSeeAllData && methodHasTestSetup) {
            context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.defining.type.see.all.data"));
        }
    }

    /**
     * Returns true only when an IsTest annotation is present and its `seeAllData` parameter has a
     * non-null value that is true; a missing annotation or a null value gives false.
     */
    private static boolean hasSeeAllData(ModifierGroup modifiers) {
        if (modifiers.has(AnnotationTypeInfos.IS_TEST)) {
            AnnotationParameter isTestParam = modifiers.get(AnnotationTypeInfos.IS_TEST)
                    .getParameter("seeAllData");
            if (isTestParam.getValue() != null) {
                return isTestParam.getBooleanValue();
            }
        }
        return false;
    }

    private static void validateMultipleScopes(AnnotationContext context, ModifierGroup modifiers) {
        // Code units whose version is below V172 skip this check.
        if (Version.V172.isGreaterThan(context.getDefiningType().getCodeUnitDetails().getVersion())) {
            return;
        }
        // Only GLOBAL, PUBLIC and PRIVATE are counted. A declaration with both `global` and
        // `public` counts 2 and gets the single-scope error.
        int scopeCount = 0;
        if(modifiers.has(ModifierTypeInfos.GLOBAL)) {
            ++scopeCount;
        }

        if(modifiers.has(ModifierTypeInfos.PUBLIC)) {
            ++ scopeCount;
        }

        if(modifiers.has(ModifierTypeInfos.PRIVATE)) {
            ++scopeCount;
        }

        if(scopeCount > 1) {
            context.addError(I18nSupport.getLabel("declarations.single.scope"));
        }
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(AnonymousClass node, SymbolScope scope) {
        // Anonymous classes resolve their field and method tables, but unlike named types, no
        // type-level modifier validation runs here.
        node.getDefiningType().fields().resolve();
        node.getDefiningType().methods().resolve();
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        // Runs after every member of the class has been added, so the test-setup scan below sees
        // the full method table.
        visitType(node, scope);

        AnnotationContext context = new TypeContext(node, scope);
        validateTestSetupClass(context, node);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        visitType(node, scope);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        visitType(node, scope);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserTrigger node, SymbolScope scope) {
        // Triggers, like anonymous classes, only resolve their tables and skip type-level modifier
        // checks.
        node.getDefiningType().fields().resolve();
        node.getDefiningType().methods().resolve();
    }

    @Override
    public boolean visit(BlockStatement node, SymbolScope scope) {
        // False keeps method and initializer bodies out of this pass.
        return false;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(Property node, SymbolScope scope) {
        TypeInfo definingType = node.getDefiningType();
        AnnotationContext context = FieldContext.create(node, scope);
        for (ModifierOrAnnotationTypeInfo modifier : node.getModifiers().all()) {
            modifier.getRuleGroup().validate(context);
        }
        validateMultipleScopes(context, node.getModifiers());

        // A property is added to the field table even if validation above marked it invalid. A
        // failed add, such as a duplicate, is recorded as an error.
        scope.getErrors().addIfError(node, node.getFieldInfo().getLoc(), definingType.fields().add(node.getFieldInfo()));
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(Field node, SymbolScope scope) {
        TypeInfo definingType = node.getDefiningType();
        AnnotationContext context = FieldContext.create(node, scope);
        for (ModifierOrAnnotationTypeInfo modifier : node.getFieldInfo().getModifiers().all()) {
            modifier.getRuleGroup().validate(context);
        }
        validateMultipleScopes(context, node.getFieldInfo().getModifiers());

        // A field is added only if no earlier step marked it invalid and it lacks the HIDDEN
        // modifier, so such fields stay out of the table.
        if (!scope.getErrors().isInvalid(node) && !node.getFieldInfo().getModifiers().has(ModifierTypeInfos.HIDDEN)) {
            scope.getErrors().addIfError(node, node.getFieldInfo().getLoc(), definingType.fields().add(node.getFieldInfo()));
        }
    }

    @Override
    public boolean visit(Parameter node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(Parameter node, SymbolScope scope) {
        AnnotationContext context = new ParameterContext(node, scope);
        for (ModifierOrAnnotationTypeInfo modifier : node.getModifiers().all()) {
            modifier.getRuleGroup().validate(context);
        }
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // The signature is resolved before the parameters and the return type are visited, and
        // `visitEnd` reads the result.
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        final TypeInfo definingType = node.getDefiningType();

        // If the return type is unresolved, the node is marked invalid here, which then makes the
        // `isInvalid` check below skip adding the method.
        if (!node.getMethodInfo().getReturnType().isResolved()) {
            assert node.getReturnTypeRef() != null : "If we couldn't resolve it then it should have had a type ref. Internal types are the only types that should be missing typeRefs.";
            scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(node.getMethodInfo().getReturnType()));
        }

        // Modifier rules and the scope-count check run only for user-defined methods; generated
        // methods skip them.
        if (node.getMethodInfo().getGenerated().isUserDefined) {
            AnnotationContext context = new MethodContext(node, scope);
            for (ModifierOrAnnotationTypeInfo modifier : node.getMethodInfo().getModifiers().all()) {
                modifier.getRuleGroup().validate(context);
            }
            validateMultipleScopes(context, node.getMethodInfo().getModifiers());
        }

        // Invalid methods and internal generated methods are left out of the table. The add
        // rejects a duplicate signature, and that failure becomes an error on the node.
        if (!scope.getErrors().isInvalid(node) && !node.getMethodInfo().getGenerated().isInternal) {
            scope.getErrors().addIfError(node, definingType.methods().addNoDuplicatesAllowed(node.getMethodInfo()));
        }
    }

    @Override
    public boolean visit(UserClassMethods node, SymbolScope scope) {
        // Methods are created on entry, before their child nodes are visited, so the `Method`
        // handlers below see them.
        node.createMethods();
        return true;
    }

    @Override
    public boolean visit(UserExceptionMethods node, SymbolScope scope) {
        // Same as for class methods, except that creating exception methods needs the scope.
        node.createMethods(scope);
        return true;
    }

    /**
     * Shared ending for classes, enums and interfaces: the tables are resolved first, then every
     * modifier's rule group is validated against a type context, then the scope count is checked.
     */
    private void visitType(Compilation node, SymbolScope scope) {
        node.getDefiningType().fields().resolve();
        node.getDefiningType().methods().resolve();

        AnnotationContext context = new TypeContext(node, scope);
        for (ModifierOrAnnotationTypeInfo modifier : node.getDefiningType().getModifiers().all()) {
            modifier.getRuleGroup().validate(context);
        }

        validateMultipleScopes(context, node.getDefiningType().getModifiers());
    }
}

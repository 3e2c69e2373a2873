/*
 * Creates symbols for locals while walking a method, in one pass. Variable declarations and catch
 * variables create their own locals. Each method adds its parameters, and instance methods also
 * get an implicit `this` variable. Every add returns a `Result`, and only failures are recorded as
 * errors at the variable's location. Modifier rules on a declaration run at `visitEnd`, after its
 * local exists. Modifier groups are never descended into.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.LocalContext;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Maps;

import java.util.Map;

// Create the locals
public class LocalVisitor extends AstVisitor<SymbolScope> {
    /**
     * Caches one `this` local per defining type, so every instance method of a type adds the same
     * `LocalInfo` object instead of building a new one each time.
     */
    private final Map<TypeInfo, LocalInfo> typeToThis = Maps.newHashMap();

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        // `createLocal` reports its outcome as a `Result`; `addIfError` records an error only if
        // that result is a failure.
        Result<Void> added = node.createLocal(scope.getSymbols());
        scope.getErrors().addIfError(node, node.getLocalInfo().getLoc(), added);
        return true;
    }

    @Override
    public void visitEnd(VariableDeclaration node, SymbolScope scope) {
        // Runs after the declaration's children, when `getLocalInfo()` is populated by the
        // `createLocal` call in `visit`.
        AnnotationContext context = new LocalContext(node, scope);
        for (ModifierOrAnnotationTypeInfo modifier : node.getLocalInfo().getModifiers().all()) {
            modifier.getRuleGroup().validate(context);
        }
    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        // The shared type is resolved on entry, before the individual declarations under it are
        // visited and create their locals.
        node.resolveType(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        Result<Void> added = node.createLocal(scope.getSymbols());
        // Errors are reported at the catch variable's location, not at the whole catch block.
        scope.getErrors().addIfError(node, node.getVariable().getLoc(), added);
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // Static methods get no `this` variable.
        if (!node.getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
            LocalInfo variable;

            if (typeToThis.containsKey(node.getMethodInfo().getDefiningType())) {
                variable = typeToThis.get(node.getMethodInfo().getDefiningType());
            } else {
                variable = LocalInfo.buildThis(node.getMethodInfo().getDefiningType());
                typeToThis.put(node.getMethodInfo().getDefiningType(), variable);
            }
            // `this` is added before the parameters, so it comes first in the method's variable
            // table.
            scope.getErrors().addIfError(node, variable.getLoc(), scope.getSymbols().variables().add(variable));
        }
        for (Parameter parameter : node.getMethodInfo().getParameters()) {
            scope.getErrors().addIfError(node, parameter.getLoc(), scope.getSymbols().variables().add(parameter.getVariable()));
        }
        return true;
    }

    @Override
    public boolean visit(ModifierGroup node, SymbolScope scope) {
        // False stops the walk from descending into modifiers and annotations, so nothing inside
        // them creates locals.
        return false;
    }
}

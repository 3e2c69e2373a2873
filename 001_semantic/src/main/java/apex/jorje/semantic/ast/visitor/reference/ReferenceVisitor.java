/*
 * Walks one unit's AST and collects the other types it depends on, keyed by the referring type, in
 * a multimap read back through getReferenceDependencyMap. Every visit hook below funnels into
 * checkAndAddReferenceRelationship. That hook covers parent types, trigger targets, field reads,
 * method calls, object creation, declarations, catch variables, DML statements and static Database
 * DML calls. It expands the referred type through ReferencedTypeVisitor, drops this unit's own
 * type and its directly nested types, and records what is left. When a recorded type's code unit
 * already has errors, a SemanticException is added to the current unit's errors. The map is never
 * cleared, so it accumulates everything found during the walk.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReferenceVisitor extends AstVisitor<SymbolScope> {

    /**
     * ReferencedTypeVisitor has no fields, so one instance is shared by all walks.
     */
    private static final TypeInfoVisitor<List<TypeInfo>> GET_EXTERNAL_TYPE_VISITOR = new ReferencedTypeVisitor();
    /**
     * The key is not always this.type: declarations, fields, methods and method calls use the
     * defining type of the symbol involved. Values may repeat under a key, so duplicates are
     * filtered in findApexDependencies before any put.
     */
    private final ListMultimap<TypeInfo, ExternalDependency> referenceDependencyMap;
    private final TypeInfo type;
    /**
     * Used for two lookups: the current unit by this.type, and each recorded type's unit for error
     * propagation. The current unit must be present whenever a referenced unit has errors, because
     * its error list is written to.
     */
    private final Map<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    /**
     * @param type                the type whose references are collected
     * @param typeInfoToCodeUnit  type-to-code-unit map
     */
    public ReferenceVisitor(TypeInfo type, Map<TypeInfo, CodeUnit> typeInfoToCodeUnit) {
        this.type = type;
        this.typeInfoToCodeUnit = typeInfoToCodeUnit;
        this.referenceDependencyMap = ArrayListMultimap.create();
    }

    /**
     * Returning true, like every hook below, lets the walk go on into child nodes of node kinds
     * that have no hook here.
     */
    @Override
    public boolean defaultVisit() {
        return true;
    }

    /**
     * Only standard, SObject and dynamic fields are recorded; any other variable kind falls to
     * _default and records nothing. The dependency always runs from this.type to the variable's
     * defining type. It carries the variable itself and the reference type of the expression it
     * came from.
     */
    private void variableVisit(ReferenceType referenceType, Variable variable) {
        variable.accept(new VariableVisitor.Default<Void>() {
            @Override
            public Void _default(Variable info, VariableVisitor.Context context) {
                return null;
            }

            @Override
            public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            @Override
            public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            @Override
            public Void visit(DynamicFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            private void checkAndAddReferenceRelationship(Variable variable) {
                ReferenceVisitor.this.checkAndAddReferenceRelationship(
                    ReferenceVisitor.this.type,
                    variable.getDefiningType(),
                    variable.getLoc(),
                    ReferenceInfo.builder()
                        .setVariable(variable)
                        .setReferenceType(referenceType)
                        .build()
                );
            }
        }, null);
    }


    public ListMultimap<TypeInfo, ExternalDependency> getReferenceDependencyMap() {
        return referenceDependencyMap;
    }

    /**
     * Handles static methods of the Database type only, and needs at least one argument. Instance
     * methods, other types and calls with no arguments return false without recording. The caller
     * ignores the return value.
     */
    private boolean validateDatabaseMethods(MethodInfo methodInfo, List<Expression> inputParameters, Loc loc) {
        if (!TypeInfoEquivalence.isEquivalent(methodInfo.getDefiningType(), InternalTypeInfos.DATABASE)
                || methodInfo.getInvocationType() != InvocationType.STATIC) {
            return false;
        }

        if (inputParameters.isEmpty()) {
            return false;
        }
        // The first argument's type, after TypeInfoUtil.peelType, is what gets recorded, not the
        // Database type itself.
        TypeInfo paramType = TypeInfoUtil.peelType(inputParameters.get(0).getType());
        ReferenceInfo referenceInfo;
        // The canonical name picks the DML operation, each recorded as a LOAD. A static Database
        // method with any other name leaves referenceInfo null, and nothing is recorded.
        switch (methodInfo.getCanonicalName()) {
            case "insert":
                referenceInfo = ReferenceInfo.builder()
                        .setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.INSERT)
                        .build();
                break;
            case "update":
                referenceInfo = ReferenceInfo.builder()
                        .setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.UPDATE)
                        .build();
                break;
            case "delete":
                referenceInfo = ReferenceInfo.builder()
                        .setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.DELETE)
                        .build();
                break;
            case "upsert":
                // A second argument is taken as naming the upsert field, so the info may carry a
                // variable; a one-argument upsert records only LOAD plus UPSERT.
                if (inputParameters.size() > 1) {
                    referenceInfo = getReferenceInfoForSchemaSObjectFieldUpsert(inputParameters);
                } else {
                    referenceInfo = ReferenceInfo.builder()
                            .setReferenceType(ReferenceType.LOAD)
                            .setDmlOperation(DmlOperation.UPSERT)
                            .build();
                }
                break;
            case "undelete":
                referenceInfo = ReferenceInfo.builder()
                        .setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.UNDELETE)
                        .build();
                break;
            default:
                referenceInfo = null;
                break;
        }

        if (referenceInfo != null) {
            checkAndAddReferenceRelationship(this.type, paramType, loc, referenceInfo);
            return true;
        }
        return false;
    }

    /**
     * Evaluates the second argument with a visitor that refuses every node except a
     * VariableExpression (defaultVisit returns false). That variable is handed to
     * SchemaSObjectFieldReferenceVisitor together with the value scope. Whatever ReferenceInfo
     * ValueScope.evaluate yields is used as is; a null result falls back to a plain LOAD/UPSERT
     * info with no variable.
     */
    private ReferenceInfo getReferenceInfoForSchemaSObjectFieldUpsert(List<Expression> inputParameters) {
        Expression fieldParameter = inputParameters.get(1);

        ReferenceInfo referenceInfo;

        // try to reduce the value to a single schema.sobjectfield
        ReferenceInfo evaluatedReferenceInfo = ValueScope.evaluate(fieldParameter, new AstVisitor<ValueScope<ReferenceInfo>>() {
            @Override
            protected boolean defaultVisit() {
                return false;
            }

            @Override
            public boolean visit(VariableExpression node, ValueScope<ReferenceInfo> scope) {
                node.getVariable().accept(new SchemaSObjectFieldReferenceVisitor(scope), null);
                return true;
            }

        }, null);

        if (evaluatedReferenceInfo != null) {
            referenceInfo = evaluatedReferenceInfo;
        } else {
            referenceInfo = ReferenceInfo.builder()
                    .setReferenceType(ReferenceType.LOAD)
                    .setDmlOperation(DmlOperation.UPSERT)
                    .build();
        }

        return referenceInfo;
    }

    /**
     * True for this.type itself or for a type whose immediate enclosing type is this.type. For
     * example, with type Outer, both Outer and Outer.Inner count as this unit, and only one level
     * of nesting is checked.
     */
    private boolean isMyCodeUnit(TypeInfo referredType) {
        return TypeInfoEquivalence.isEquivalent(referredType, type) ||
            (referredType.getEnclosingType() != null && TypeInfoEquivalence.isEquivalent(referredType.getEnclosingType(), type)
        );
    }

    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Loc loc) {
        checkAndAddReferenceRelationship(referringType, referredType, loc, ReferenceInfo.empty());
    }

    /**
     * Expansion comes first, then each expanded type is checked and recorded, then errors are
     * propagated. Each expanded type gets its own entry with the same location and info. For
     * example, a field of type Map<Foo, Bar> in class C, where both qualify, yields entries C→Foo
     * and C→Bar.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Loc loc, ReferenceInfo referenceInfo) {
        List<TypeInfo> typeInfos = findApexDependencies(referringType, ExternalDependency.create(referredType, loc, referenceInfo));
        // Looked up once per call and reused for every expanded type in the loop below.
        CodeUnit currentCodeUnit = typeInfoToCodeUnit.get(type);

        for (TypeInfo typeInfo : typeInfos) {
            // A type argument (List<Self>) may be this unit's own type, which is never recorded.
            if (isMyCodeUnit(typeInfo)) {
                continue;
            }
            referenceDependencyMap.put(referringType, ExternalDependency.create(typeInfo, loc, referenceInfo));

            propagateInvalidDependencyErrors(loc, currentCodeUnit, typeInfo);
        }
    }

    /**
     * Only the first error of the referenced unit is copied, and it is attached at the referencing
     * location. Anonymous units get the raw message; others get it wrapped in the
     * "dependent.class.invalid" label with the referenced type's Apex name. This runs once per
     * recorded entry, so a broken type referenced at three places adds three errors.
     */
    private void propagateInvalidDependencyErrors(Loc loc, CodeUnit currentCodeUnit, TypeInfo typeInfo) {
        CodeUnit otherCodeUnit = typeInfoToCodeUnit.get(typeInfo);

        if (otherCodeUnit != null && !otherCodeUnit.getErrors().isEmpty()) {
            CompilationException exception = Iterables.getFirst(otherCodeUnit.getErrors().get(), null);
            if (exception != null) {
                String errorMessage;
                if (currentCodeUnit.getType().getUnitType() == UnitType.ANONYMOUS) {
                    errorMessage = exception.getError();
                } else {
                    errorMessage = I18nSupport.getLabel("dependent.class.invalid", typeInfo.getApexName(),
                        exception.getError());
                }
                currentCodeUnit.getErrors().get().add(new SemanticException(loc, errorMessage));
            }
        }
    }

    /**
     * Returns an empty list when the referred type is this unit's own, when the same referring
     * type already holds an equal dependency, or when the referring type itself expands to
     * nothing. The referring type's expansion is used only as that emptiness test. So references
     * are recorded only for referring types that ReferencedTypeVisitor would report, such as
     * source-based standard types, SObject types and untrusted generic Apex objects.
     */
    private List<TypeInfo> findApexDependencies(TypeInfo referringType, ExternalDependency dependency) {
        // collect all the apex dependencies if there is not yet relationship between referring type and
        // referred type and they are not the same type or they're not inner class
        if (!isMyCodeUnit(dependency.getTypeInfo())
            && !referenceDependencyMap.containsEntry(referringType, dependency)
        ) {

            List<TypeInfo> referredTypes = dependency.getTypeInfo().accept(GET_EXTERNAL_TYPE_VISITOR);
            List<TypeInfo> referringTypes = referringType.accept(GET_EXTERNAL_TYPE_VISITOR);

            if (!referringTypes.isEmpty()) {
                return referredTypes;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Each type from MoreIterables.parentTypes is recorded against the class's defining type, all
     * at the class's location.
     */
    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        TypeInfo definingType = node.getDefiningType();

        for (TypeInfo type : MoreIterables.parentTypes(definingType)) {
            checkAndAddReferenceRelationship(node.getDefiningType(), type, node.getLoc());
        }
        return true;
    }

    /**
     * The trigger depends on its target SObject type; nothing is recorded unless the trigger's own
     * type expands to a non-empty list.
     */
    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        TypeInfo triggerTypeInfo = node.getDefiningType();
        TypeInfo sobjectTypeInfo = node.getTargetType();

        checkAndAddReferenceRelationship(triggerTypeInfo, sobjectTypeInfo, node.getLoc());

        return true;
    }

    /**
     * Every variable of the expression goes through variableVisit with the expression's single
     * reference type.
     */
    @Override
    public boolean visit(ReferenceExpression node, SymbolScope scope) {
        for (Variable fieldInfo : node.getVariables()) {
            variableVisit(node.getReferenceType(), fieldInfo);
        }

        return true;
    }

    /**
     * Does three independent things in order: the Database DML check, a this.type→defining type
     * entry for static calls only, and entries from the defining type to each type from
     * MoreIterables.methodTypes. The last group is keyed by the method's defining type, not by
     * this.type.
     */
    @Override
    public boolean visit(MethodCallExpression node, SymbolScope scope) {
        MethodInfo methodInfo = node.getMethod();

        TypeInfo definingType = methodInfo.getDefiningType();

        validateDatabaseMethods(methodInfo, node.getInputParameters(), node.getLoc());

        if (methodInfo.getInvocationType() == InvocationType.STATIC) {
            checkAndAddReferenceRelationship(this.type, definingType, node.getLoc());
        }

        for (TypeInfo type : MoreIterables.methodTypes(methodInfo)) {
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }

        return true;
    }

    @Override
    public boolean visit(NewObjectExpression node, SymbolScope scope) {
        TypeInfo varType = node.getType();
        checkAndAddReferenceRelationship(this.type, varType, node.getLoc());
        return true;
    }

    /**
     * Besides the created type, each parameter resolved to an SObject field records a dependency
     * on the field's defining type. Such an entry carries the field as its variable but no
     * reference type; parameters with no field info are skipped.
     */
    @Override
    public boolean visit(NewNameValueObjectExpression node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getType(), node.getLoc());

        for (NewNameValueObjectExpression.NameValueParameter parameter : node.getParameters()) {
            SObjectFieldInfo info = parameter.getFieldInfo();
            if (info != null) {
                checkAndAddReferenceRelationship(this.type, info.getDefiningType(), node.getLoc(),
                        ReferenceInfo.builder().setVariable(info).build());
            }
        }
        return true;
    }

    @Override
    public boolean visit(VariableExpression node, SymbolScope scope) {
        variableVisit(node.getReferenceType(), node.getVariable());

        return true;
    }

    /**
     * DML statements record the expression's type as given, without the peelType step used for
     * Database calls, tagged LOAD with the matching operation.
     */
    @Override
    public boolean visit(DmlDeleteStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.DELETE)
                        .build());

        return true;
    }

    @Override
    public boolean visit(DmlInsertStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.INSERT)
                        .build());
        return true;
    }

    @Override
    public boolean visit(DmlMergeStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.MERGE)
                        .build());
        return true;
    }

    @Override
    public boolean visit(DmlUndeleteStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.UNDELETE)
                        .build());
        return true;
    }

    @Override
    public boolean visit(DmlUpdateStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.UPDATE)
                        .build());
        return true;
    }

    /**
     * With a field identifier present, a synthetic SObjectFieldInfo is built so the entry names
     * that field. Its defining type is the upserted expression's type and its type is
     * Schema.SObjectField, with default modifiers. Without an identifier the variable stays null,
     * giving the same info as a one-argument Database upsert.
     */
    @Override
    public boolean visit(DmlUpsertStatement node, SymbolScope scope) {

        TypeInfo entityType = node.getExpression().getType();

        FieldInfo fieldInfo = null;
        if (node.getFieldIdentifier() != null) {
            fieldInfo = SObjectFieldInfo.builder()
                    .setDefiningType(entityType)
                    .setType(InternalTypeInfos.SCHEMA_SOBJECT_FIELD)
                    .setModifiers(ModifierGroups.DEFAULT)
                    .setName(node.getFieldIdentifier().field.value)
                    .build();
        }

        checkAndAddReferenceRelationship(this.type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setVariable(fieldInfo).setReferenceType(ReferenceType.LOAD)
                        .setDmlOperation(DmlOperation.UPSERT)
                        .build());
        return true;
    }

    /**
     * Keyed by the local's defining type rather than this.type; the referred type is the declared
     * type of the local.
     */
    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        TypeInfo definingType = node.getLocalInfo().getDefiningType();
        TypeInfo varType = node.getLocalInfo().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    /**
     * The caught exception's declared type becomes the referred type, keyed by the catch
     * variable's defining type.
     */
    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        TypeInfo definingType = node.getVariable().getDefiningType();
        TypeInfo varType = node.getVariable().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        TypeInfo definingType = node.getFieldInfo().getDefiningType();
        TypeInfo fieldType = node.getFieldInfo().getType();
        checkAndAddReferenceRelationship(definingType, fieldType, node.getLoc());
        return true;
    }

    /**
     * Covers the method's own signature types as given by MoreIterables.methodTypes, all recorded
     * at the method's location.
     */
    @Override
    public boolean visit(Method node, SymbolScope scope) {
        TypeInfo definingType = node.getMethodInfo().getDefiningType();
        for (TypeInfo type : MoreIterables.methodTypes(node.getMethodInfo())) {
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }
        return true;
    }
}

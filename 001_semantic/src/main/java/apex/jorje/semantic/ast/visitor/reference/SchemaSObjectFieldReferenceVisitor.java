package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

/**
 * Reduces a variable to the upsert field it names: when the variable is a Schema.SObjectField
 * token (such as Account.MyId__c), the scope gets a LOAD/UPSERT reference to it. Any other
 * variable leaves the scope unchanged.
 */
class SchemaSObjectFieldReferenceVisitor extends VariableVisitor.Default<Void> {

    private final ValueScope<ReferenceInfo> scope;

    SchemaSObjectFieldReferenceVisitor(ValueScope<ReferenceInfo> scope) {
        this.scope = scope;
    }

    @Override
    protected Void _default(Variable info, VariableVisitor.Context context) {
        // Matched by type equivalence rather than ==, so any TypeInfo equivalent to
        // Schema.SObjectField qualifies.
        if (TypeInfoEquivalence.isEquivalent(info.getType(), InternalTypeInfos.SCHEMA_SOBJECT_FIELD)) {
            // Overwrites whatever the scope held, so a later matching variable in the same walk
            // replaces an earlier one.
            scope.set(ReferenceInfo.builder()
                    .setVariable(info)
                    .setReferenceType(ReferenceType.LOAD)
                    .setDmlOperation(DmlOperation.UPSERT)
                    .build());
        }
        // The result travels through the scope, not the return value.
        return null;
    }
}

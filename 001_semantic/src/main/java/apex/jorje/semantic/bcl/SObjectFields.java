/*
 * For a given SObject type, builds a field table holding a single Id field whose defining type is
 * that SObject; get hands out this builder wrapped by Initializers.memoize.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Fields of the generic SObject type: only Id, which every record has; other fields are read
 * through get and put.
 */
public class SObjectFields {

    private SObjectFields() {
    }

    /**
     * Each call makes a new wrapped initializer; the field table itself is only created when
     * get(TypeInfo) runs on it.
     */
    public static Initializer<FieldTable, TypeInfo> get() {
        return Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
            @Override
            public FieldTable get(TypeInfo sobject) {
                FieldTable table = new FieldTableImpl();
                // Id is a REGULAR field of type ID with GLOBAL modifiers, and its defining type is
                // the SObject passed in, so each SObject type gets its own Id entry.
                table.add(SObjectFieldInfo.builder()
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .setName("Id")
                        .setType(TypeInfos.ID)
                        .setModifiers(ModifierGroups.GLOBAL)
                        .setDefiningType(sobject)
                        .build());
                // Callers receive the result of resolve, not the table the field was added to.
                return table.resolve();
            }
        });
    }
}

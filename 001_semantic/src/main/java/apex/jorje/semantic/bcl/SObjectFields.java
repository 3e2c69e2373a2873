package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Fields of the generic SObject type: none; fields are read through get and put.
 */
public class SObjectFields {

    private SObjectFields() {
    }

    public static Initializer<FieldTable, TypeInfo> get() {
        return FieldTable.EMPTY;
    }
}

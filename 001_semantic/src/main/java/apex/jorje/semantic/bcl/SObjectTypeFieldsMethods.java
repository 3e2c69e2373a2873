package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Calls on the fields of an SObject type (Schema.SObjectTypeFields).
 */
public class SObjectTypeFieldsMethods {

    private SObjectTypeFieldsMethods() {
    }

    /**
     * (fields, field name) -> that field's token.
     */
    public static AsmMethod getFieldType() {
        // The field name is a String. The token it returns is what SObjectFieldMethods.getDescribe
        // takes.
        return BuiltInMethods.callVirtual(InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS, "getFieldType",
                InternalTypeInfos.SCHEMA_SOBJECT_FIELD, TypeInfos.STRING);
    }
}

package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

/**
 * Calls on a field token (Schema.SObjectField).
 */
public class SObjectFieldMethods {

    private SObjectFieldMethods() {
    }

    /**
     * (field token) -> its Schema.DescribeFieldResult.
     */
    public static AsmMethod getDescribe() {
        // Takes only the token as receiver. It is the last step after
        // SObjectTypeFieldsMethods.getFieldType.
        return BuiltInMethods.callVirtual(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, "getDescribe",
                InternalTypeInfos.SCHEMA_DESCRIBE_FIELD_RESULT);
    }
}

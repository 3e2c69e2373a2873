package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

/**
 * Calls on an SObject type token (Schema.SObjectType) and on its describe result.
 */
public class SObjectTypeMethods {

    private SObjectTypeMethods() {
    }

    /**
     * (type token) -> its Schema.DescribeSObjectResult.
     */
    public static AsmMethod getDescribe() {
        // The first step of token, then describe result, then getFields, then getFieldType.
        return BuiltInMethods.callVirtual(InternalTypeInfos.SCHEMA_SOBJECT_TYPE, "getDescribe",
                InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT);
    }

    /**
     * (describe result) -> the fields of the described type.
     */
    public static AsmMethod getFields() {
        // The receiver is the describe result returned by getDescribe above.
        return BuiltInMethods.callVirtual(InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT, "getFields",
                InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS);
    }
}

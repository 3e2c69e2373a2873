package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Static calls into the Database runtime class: the DML statements and the schema tokens of
 * dynamic fields. A DML call takes its operands from the stack and leaves its result (one result
 * object, or a list of them for a list operand), which the statement pops.
 */
public class DatabaseMethods {

    private DatabaseMethods() {
    }

    private static AsmMethod call(String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Every Database call is invokestatic on the DATABASE owner.
        return BuiltInMethods.callStatic(InternalTypeInfos.DATABASE, function, returnType, parameterTypes);
    }

    /**
     * (record) -> result, e.g. insert(SObject) -> Database.SaveResult.
     */
    public static AsmMethod dml(DmlOperation operation) {
        // The function is the operation's Apex name, and resultType picks the single-record result
        // type.
        return call(operation.getApexName(), resultType(operation), TypeInfos.SOBJECT);
    }

    /**
     * (list of records) -> list of results.
     */
    public static AsmMethod dmlList(DmlOperation operation) {
        // Appends List, e.g. insert becomes insertList. Both the operand and the result are typed
        // as LIST.
        return call(operation.getApexName() + "List", TypeInfos.LIST, TypeInfos.LIST);
    }

    /**
     * (master record, duplicate record or Id) -> Database.MergeResult.
     */
    public static AsmMethod dmlMerge() {
        // The second parameter is OBJECT so that one entry takes either a record or an Id.
        return call("merge", InternalTypeInfos.DATABASE_MERGE_RESULT, TypeInfos.SOBJECT, TypeInfos.OBJECT);
    }

    /**
     * (master record, list of duplicates) -> list of results.
     */
    public static AsmMethod dmlMergeList() {
        return call("mergeList", TypeInfos.LIST, TypeInfos.SOBJECT, TypeInfos.LIST);
    }

    /**
     * (list of Ids) -> list of results.
     */
    public static AsmMethod dmlUndeleteId() {
        // A fixed name, not derived from DmlOperation; only undelete by Id list has this entry.
        return call("undeleteIdList", TypeInfos.LIST, TypeInfos.LIST);
    }

    /**
     * (record, type name, key field name, key field namespace) -> Database.UpsertResult; the three
     * names are null when no key field is given.
     */
    public static AsmMethod dmlUpsert() {
        return call("upsert", InternalTypeInfos.DATABASE_UPSERT_RESULT,
                TypeInfos.SOBJECT, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (list of records, type name, key field name, key field namespace) -> list of results.
     */
    public static AsmMethod dmlUpsertList() {
        return call("upsertList", TypeInfos.LIST, TypeInfos.LIST, TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (entity name, field name, field namespace) -> the field's Schema.SObjectField token.
     */
    public static AsmMethod getApexFieldToken() {
        return call("getApexFieldToken", InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (entity name) -> its type token as an Object; the caller casts it to Schema.SObjectType.
     */
    public static AsmMethod getSObjectType() {
        // Returns OBJECT, so a CHECKCAST must follow before the value is used as
        // Schema.SObjectType.
        return call("getSObjectType", TypeInfos.OBJECT, TypeInfos.STRING);
    }

    private static TypeInfo resultType(DmlOperation operation) {
        switch (operation) {
            case INSERT:
            // INSERT and UPDATE share the save result type.
            case UPDATE:
                return InternalTypeInfos.DATABASE_SAVE_RESULT;
            case UPSERT:
                return InternalTypeInfos.DATABASE_UPSERT_RESULT;
            case DELETE:
                return InternalTypeInfos.DATABASE_DELETE_RESULT;
            case UNDELETE:
                return InternalTypeInfos.DATABASE_UNDELETE_RESULT;
            case MERGE:
                return InternalTypeInfos.DATABASE_MERGE_RESULT;
            default:
                // Any other operation gets an OBJECT result.
                return TypeInfos.OBJECT;
        }
    }
}

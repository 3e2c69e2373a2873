package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Map;

/**
 * The trigger context variables, looked up by name in any case. The records are typed after the
 * trigger's object: new and old are lists of it, newMap and oldMap map Ids to it; the flags are
 * Booleans and size an Integer. Each is read by a static call on the trigger runtime class.
 */
public class TriggerVariableMap {
    private enum Kind {
        LIST, MAP, BOOLEAN, INTEGER
    }

    /**
     * Case-insensitive, so NEW and new find the same variable.
     */
    private final Map<String, Kind> kinds = new CaseInsensitiveMap<>();
    /**
     * The name of the static method on the trigger runtime class that reads each variable.
     */
    private final Map<String, String> functions = new CaseInsensitiveMap<>();

    public TriggerVariableMap() {
        add("new", "getNew", Kind.LIST);
        add("old", "getOld", Kind.LIST);
        add("newMap", "getNewMap", Kind.MAP);
        add("oldMap", "getOldMap", Kind.MAP);
        add("isInsert", "isInsert", Kind.BOOLEAN);
        add("isUpdate", "isUpdate", Kind.BOOLEAN);
        add("isDelete", "isDelete", Kind.BOOLEAN);
        add("isUndelete", "isUndelete", Kind.BOOLEAN);
        add("isBefore", "isBefore", Kind.BOOLEAN);
        add("isAfter", "isAfter", Kind.BOOLEAN);
        add("isExecuting", "isExecuting", Kind.BOOLEAN);
        add("size", "getSize", Kind.INTEGER);
    }

    /**
     * Both maps are always filled together, so a name found in kinds always has a function.
     */
    private void add(String name, String function, Kind kind) {
        kinds.put(name, kind);
        functions.put(name, function);
    }

    /**
     * The variable of that name for a trigger on the target object, or null when there is none.
     * The referencing type is the type the name is used in.
     */
    public TriggerVariable get(TypeInfo referencingType, TypeInfo targetType, String name) {
        // An unknown name gives null, before any type is built.
        Kind kind = kinds.get(name);
        if (kind == null) {
            return null;
        }

        TypeInfo type;
        switch (kind) {
            case LIST:
                // Built on each call, since it depends on the trigger's object: on object X, new
                // is List<X>.
                type = GenericTypeInfoFactory.createList(targetType);
                break;
            case MAP:
                // The key is always Id, so newMap on object X is Map<Id, X>.
                type = GenericTypeInfoFactory.createMap(TypeInfos.ID, targetType);
                break;
            case BOOLEAN:
                type = TypeInfos.BOOLEAN;
                break;
            // Only INTEGER reaches here, which is size.
            default:
                type = TypeInfos.INTEGER;
                break;
        }

        // Every variable gets the same signature whatever its type, so the result must be cast to
        // type.
        AsmMethod method = AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.TRIGGER)
                .setFunction(functions.get(name))
                .setSignature(TypeInfos.OBJECT)
                .build();
        return new TriggerVariable(type, method);
    }
}

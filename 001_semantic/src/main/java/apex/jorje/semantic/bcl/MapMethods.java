/*
 * Builds the Map method table as one static initializer in which K and V stand for the key and
 * value types; keySet and values are typed as a Set of K and a List of V through
 * GenericTypeInfoFactory.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.K;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.V;

import apex.jorje.semantic.bcl.validators.MapPutAllValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Map&lt;K, V&gt;: its Apex methods, written with the placeholders K and V.
 */
public class MapMethods {

    /**
     * put takes K and V and returns V, but get, containsKey and remove accept any Object as a key;
     * putAll has a plain overload taking a Map and a second one taking a List of Object that is
     * registered through validated with MapPutAllValidator.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("put", V, K, V)
            .instance("get", V, TypeInfos.OBJECT)
            .instance("containsKey", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .instance("remove", V, TypeInfos.OBJECT)
            .instance("keySet", GenericTypeInfoFactory.createSet(K))
            .instance("values", GenericTypeInfoFactory.createList(V))
            .instance("size", TypeInfos.INTEGER)
            .instance("isEmpty", TypeInfos.BOOLEAN)
            .instance("clear", TypeInfos.VOID)
            .instance("putAll", TypeInfos.VOID, TypeInfos.MAP)
            .validated(MapPutAllValidator.get(), "putAll", TypeInfos.VOID, ReifiedTypeInfos.OBJECT_LIST)
            .instance("clone", methods.definingType()));

    private MapMethods() {
    }
}

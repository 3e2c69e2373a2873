package apex.jorje.semantic.symbol.type;

/**
 * The type parameters of the built-in generic types: T for List, Set and the iterators, K and V
 * for Map.
 */
public interface ArgumentTypeInfos {
    /**
     * Shared instances, one per name, for every built-in generic definition that uses it.
     */
    ArgumentTypeInfo T = ArgumentTypeInfo.create("T");

    ArgumentTypeInfo K = ArgumentTypeInfo.create("K");

    ArgumentTypeInfo V = ArgumentTypeInfo.create("V");
}

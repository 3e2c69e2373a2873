package apex.jorje.semantic.symbol.type;

/**
 * A class, interface, enum, trigger or anonymous block type, declared in source or standing for a
 * runtime class such as Exception.
 */
public interface StandardTypeInfo extends TypeInfo {
}

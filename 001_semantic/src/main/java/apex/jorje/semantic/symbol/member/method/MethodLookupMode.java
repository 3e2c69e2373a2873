/*
 * Selects which group of a table's methods a lookup searches: constructors, static methods or
 * instance methods.
 */
package apex.jorje.semantic.symbol.member.method;

public enum MethodLookupMode {
    CONSTRUCTORS,

    STATICS,

    INSTANCE
}

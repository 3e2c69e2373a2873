/*
 * Turns a node of type T into text, using shared state in a PrintContext.
 */
package apex.jorje.services.printers;

public interface Printer<T> {
    String print(T ast, PrintContext ctx);
}

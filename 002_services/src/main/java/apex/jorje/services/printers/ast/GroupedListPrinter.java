/*
 * Adapts a list printer to a grouped list by printing only its values, with the separator,
 * predecessor and trailer given to create. The constructor is private, so instances come only from
 * create, which builds the underlying list printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class GroupedListPrinter<T> implements Printer<GroupedList<T>> {

    private final Printer<Iterable<T>> listPrinter;

    private GroupedListPrinter(Printer<Iterable<T>> listPrinter) {
        this.listPrinter = listPrinter;
    }

    public static <T> Printer<GroupedList<T>> create(Printer<T> printer, String separator, String predecessor, String trailer) {
        return new GroupedListPrinter<T>(ListPrinter.create(printer, separator, predecessor, trailer));
    }

    @Override
    public String print(GroupedList<T> x, PrintContext ctx) {
        return listPrinter.print(x.values, ctx);
    }
}

/*
 * Renders a source location as a localized label: real locations give their offsets and position,
 * synthetic ones a fixed label.
 */
package apex.jorje.services.printers.location;

import apex.jorje.data.Loc;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class LocPrinter implements Printer<Loc> {
    @Override
    public String print(final Loc x, final PrintContext ctx) {
        return x.match(new Loc.MatchBlock<String>() {
            @Override
            public String _case(Loc.RealLoc loc) {
                // Passes the start index, end index, line and column to the label in that order.
                return I18nSupport.getLabel("real.loc", loc.startIndex, loc.endIndex, loc.line, loc.column);
            }

            @Override
            public String _case(Loc.SyntheticLoc loc) {
                return I18nSupport.getLabel("synthetic.loc");
            }
        });
    }
}

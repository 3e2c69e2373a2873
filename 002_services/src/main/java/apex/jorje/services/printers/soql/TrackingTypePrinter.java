/*
 * Maps the two tracking options to their fixed phrases, FOR VIEW and FOR REFERENCE. The mapping is
 * stateless and ignores the context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.TrackingType;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class TrackingTypePrinter implements Printer<TrackingType> {
    @Override
    public String print(TrackingType x, PrintContext ctx) {
        return x.match(new TrackingType.MatchBlock<String>() {
            @Override
            public String _case(TrackingType.ForView x) {
                return "FOR VIEW";
            }

            @Override
            public String _case(TrackingType.ForReference x) {
                return "FOR REFERENCE";
            }
        });
    }
}

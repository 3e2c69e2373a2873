/*
 * Renders an UPDATE clause by converting each stats option to its keyword and sorting the keywords
 * alphabetically. The sorted keywords are then joined with commas, so the output does not depend
 * on the order the options were written in.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.UpdateStatsOption;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

public class UpdateStatsOptionsPrinter implements Printer<UpdateStatsClause> {
    /**
     * This converter is applied lazily through Lists.transform and is only evaluated when the
     * sorted copy is built.
     */
    private final Function<UpdateStatsOption, String> TO_STRING = new Function<UpdateStatsOption, String>() {
        @Override
        public String apply(UpdateStatsOption option) {
            return option.match(new UpdateStatsOption.MatchBlock<String>() {
                @Override
                public String _case(UpdateStatsOption.UpdateViewStat x) {
                    return "VIEWSTAT";
                }

                @Override
                public String _case(UpdateStatsOption.UpdateTracking x) {
                    return "TRACKING";
                }
            });
        }
    };

    @Override
    public String print(UpdateStatsClause x, PrintContext ctx) {
        // Natural string ordering puts TRACKING before VIEWSTAT, so options written as VIEWSTAT,
        // TRACKING print "UPDATE TRACKING, VIEWSTAT". Duplicates are kept, and an empty list
        // leaves just "UPDATE ".
        return "UPDATE " + Joiner.on(", ").join(Ordering.natural().sortedCopy(Lists.transform(x.options, TO_STRING)));
    }
}

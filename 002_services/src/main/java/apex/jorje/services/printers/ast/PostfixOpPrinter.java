package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PostfixOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the symbol for each of the two postfix operators. The print context is not read.
 */
public class PostfixOpPrinter implements Printer<PostfixOp> {

    @Override
    public String print(PostfixOp x, final PrintContext ctx) {
        return x.match(new PostfixOp.MatchBlock<String>() {
            @Override
            public String _case(PostfixOp.PostfixInc x) {
                return "++";
            }

            @Override
            public String _case(PostfixOp.PostfixDec x) {
                return "--";
            }
        });
    }
}

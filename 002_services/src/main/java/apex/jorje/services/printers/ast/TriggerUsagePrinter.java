/*
 * Renders a trigger's timing and operation as one phrase. Two stateless match blocks, one for the
 * timing and one for the action, are kept in static fields and shared by every instance. The
 * timing strings end with a space, so the two results can be joined directly.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class TriggerUsagePrinter implements Printer<TriggerUsage> {
  private static final TriggerWhen.MatchBlock<String> whenMatchBlock = new TriggerWhen.MatchBlock<String>() {
    @Override
    public String _case(TriggerWhen.TriggerBefore x) {
      return "before ";
    }

    @Override
    public String _case(TriggerWhen.TriggerAfter x) {
      return "after ";
    }
  };

  private static final TriggerAction.MatchBlock<String> actionMatchBlock = new TriggerAction.MatchBlock<String>() {
    @Override
    public String _case(TriggerAction.TriggerInsert x) {
      return "insert";
    }

    @Override
    public String _case(TriggerAction.TriggerUpdate x) {
      return "update";
    }

    @Override
    public String _case(TriggerAction.TriggerDelete x) {
      return "delete";
    }

    @Override
    public String _case(TriggerAction.TriggerUndelete x) {
      return "undelete";
    }
  };

  public String print(TriggerUsage x, PrintContext ctx) {
    // For example, TriggerAfter with TriggerDelete gives "after " + "delete", which is "after
    // delete".
    return x.when.match(whenMatchBlock) + x.action.match(actionMatchBlock);
  }
}

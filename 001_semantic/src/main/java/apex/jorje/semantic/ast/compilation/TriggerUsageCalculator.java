/*
 * Maps a trigger declaration's when/action pairs to TriggerUsage values. It reports
 * before-undelete and repeated usages as errors on the trigger. It returns the accepted usages
 * without repeats, in the order they first appear. The class is a stateless singleton reached
 * through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

class TriggerUsageCalculator {
    private static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() {
    }

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    public List<apex.jorje.semantic.compiler.TriggerUsage> resolve(final Errors errors, final UserTrigger trigger, GroupedList<TriggerUsage> astUsages) {
        ImmutableList.Builder<apex.jorje.semantic.compiler.TriggerUsage> builder = ImmutableList.builder();
        // Holds the usages already accepted; only non-null usages are ever added.
        Set<apex.jorje.semantic.compiler.TriggerUsage> duplicate = Sets.newHashSet();

        // Null entries are filtered out. An entry whose when or action is null is skipped without
        // any error.
        for (final TriggerUsage astUsage : AstNodeFactory.filterNotNull(astUsages.values)) {
            if ((astUsage.when != null) && (astUsage.action != null)) {
                // Dispatches on timing and then on action. Seven of the eight combinations map
                // straight to a TriggerUsage constant.
                apex.jorje.semantic.compiler.TriggerUsage usage = astUsage.when.match(new TriggerWhen.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                    public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerWhen.TriggerBefore x) {
                        return astUsage.action.match(new TriggerAction.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerInsert x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_INSERT;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_UPDATE;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerDelete x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.BEFORE_DELETE;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                                // Before-undelete is reported at the usage's location and yields
                                // null, which the check below then discards.
                                errors.markInvalid(trigger, Location.from(astUsage), I18nSupport.getLabel("invalid.trigger.before.undelete"));
                                return null;
                            }
                        });
                    }

                    public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerWhen.TriggerAfter x) {
                        return astUsage.action.match(new TriggerAction.MatchBlock<apex.jorje.semantic.compiler.TriggerUsage>() {
                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerInsert x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.AFTER_INSERT;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.AFTER_UPDATE;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerDelete x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.AFTER_DELETE;
                            }

                            public apex.jorje.semantic.compiler.TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                                return apex.jorje.semantic.compiler.TriggerUsage.AFTER_UNDELETE;
                            }
                        });
                    }
                });


                // The repeat check runs first. Null is never in the set, so a null usage falls
                // through to the else-if and is dropped. For example, before insert, after update,
                // before insert yields BEFORE_INSERT and AFTER_UPDATE, plus one error at the third
                // usage that names BEFORE_INSERT.
                if (duplicate.contains(usage)) {
                    errors.markInvalid(trigger, Location.from(astUsage), I18nSupport.getLabel("invalid.duplicate.trigger.usage", usage));
                } else if (usage != null) {
                    duplicate.add(usage);
                    builder.add(usage);
                }
            }
        }

        // Returns an immutable list in first-seen order; it is empty when no usage is accepted.
        return builder.build();
    }
}

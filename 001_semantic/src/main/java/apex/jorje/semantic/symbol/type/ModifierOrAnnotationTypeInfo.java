/*
 * Common contract for modifiers and annotations treated as types: visitor dispatch, named
 * annotation properties, a rule group, and a flag saying whether the entry is kept in bytecode.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.Predicate;

import java.util.Map;

public interface ModifierOrAnnotationTypeInfo extends TypeInfo {
    /**
     * Guava predicate that keeps only the entries whose isByteCodeVisible is true.
     */
    Predicate<ModifierOrAnnotationTypeInfo> IS_VISIBLE = new Predicate<ModifierOrAnnotationTypeInfo>() {
        @Override
        public boolean apply(ModifierOrAnnotationTypeInfo modifier) {
            return modifier.isByteCodeVisible();
        }
    };

    <T> T accept(ModifierOrAnnotationVisitor<T> visitor);

    Map<String, AnnotationProperty> getProperties();

    AnnotationRuleGroup getRuleGroup();

    boolean isByteCodeVisible();
}

package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;

/**
 * A validation rule that applies to a modifier or annotation.
 */
public interface AnnotationRule {
   /**
    * Validates an {@link AnnotationContext}. This can mean the following:
    *
    *    1) Are all the modifiers that are on the declaration
    * allowed by the current modifier?
    *    2) Is this annotation allowed on the following element?
    *    3) Other things, etc, etc.
    *
    * Given the {@link ModifierGroup} of the declared element,
    * check that the {@link AnnotationTypeInfo}
    * is valid against the type, associated annotations, etc.
    *
    * If valid, no errors will be added. If invalid, errors will be added to the {@link ErrorBucket}
    * and no other rules will be applied.
    */
   void validate(AnnotationContext ctx, ModifierGroup modifiers, String name);
}

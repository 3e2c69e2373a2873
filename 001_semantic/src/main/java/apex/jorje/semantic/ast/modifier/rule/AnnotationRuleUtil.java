/*
 * Checks a modifier or annotation against the types of the element it decorates, and checks that a
 * top-level type carries an access modifier. The method and field checks ask a caller-supplied
 * TypeInfoVisitor whether each type is supported. They record each failure with addNodeError,
 * which places the error at the node's own location rather than at the modifiers. The top-level
 * check returns a Result and leaves it to the caller to record the error.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * A basic utility that can validate
 * a {@link apex.jorje.semantic.ast.modifier.Modifier},
 * against its method parameter/return types.
 */
public class AnnotationRuleUtil {
   /**
    * Every parameter is checked, and the return type is checked even when a parameter failed. One
    * method can therefore collect several errors, one for each unsupported type.
    */
   static void validate(MethodContext context, ModifierOrAnnotationTypeInfo modifier,
                                TypeInfoVisitor<Boolean> parameterTypeVisitor,
                                TypeInfoVisitor<Boolean> returnTypeVisitor) {
      MethodInfo method = context.getMethodInfo();

      for (TypeInfo parameter : method.getParameterTypes()) {
         if (!parameter.accept(parameterTypeVisitor)) {
            context.addNodeError( I18nSupport.getLabel("method.does.not.support.parameter.type", modifier, parameter));
         }
      }


      // The return type has its own visitor, so a rule can accept different types for the return
      // than for the parameters.
      if (!method.getReturnType().accept(returnTypeVisitor)) {
         context.addNodeError(I18nSupport.getLabel("method.does.not.support.return.type", modifier, method.getReturnType()));
      }
   }

   static void validate(FieldContext context, ModifierOrAnnotationTypeInfo modifier,
                                TypeInfoVisitor<Boolean> visitor) {
      FieldInfo field = context.getFieldInfo();
      // A field has one type, so one visitor decides, and a failure adds at most one error.
      if (!field.getType().accept(visitor)) {
         context.addNodeError(I18nSupport.getLabel("field.does.not.support.type", modifier, field.getType()));
      }
   }

   /**
    * Validates that a top level (non-nested class) has the necessary modifiers required for
    * a toplevel class.
    */
   public static Result<Void> validateHasTopLevelModifiers(Compilation compilation) {
      // A nested type skips the check and gets success.
      if (TypeInfoUtil.isTopLevel(compilation.getDefiningType())) {
         ModifierGroup modifiers = compilation.getDefiningType().getModifiers();

         // Any one of GLOBAL, PUBLIC or IS_TEST is enough. For example, a top-level class marked
         // only with the test annotation passes, while one with none of the three gets the error
         // result.
         if (!(modifiers.has(ModifierTypeInfos.GLOBAL)
                  || modifiers.has(ModifierTypeInfos.PUBLIC)
                  || modifiers.has(AnnotationTypeInfos.IS_TEST))) {
            return VoidResult.error(I18nSupport.getLabel("toplevel.must.be.public.or.global"));
         }
      }

      return VoidResult.of();
   }
}

/*
 * During a traversal with a SymbolScope, builds the virtual method tables of each user-defined
 * type and reports any errors recorded for that type on its node. For concrete classes whose
 * parents resolved, it checks that each method of each visible interface is implemented with
 * public or global visibility and without deprecation, linking the implementation to its interface
 * method. It also flags an instance method when a visible static method with the same signature
 * exists in a super type. defaultVisit returns true, so children are visited for every node kind
 * except Method, where only the duplicate-name check runs.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualMethodsCreator;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.rule.AuraEnabledContextRule;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;

public class BridgeVisitor extends AstVisitor<SymbolScope> {
  /**
   * Shared by all visits on this instance. VirtualMethodsCreator adds entries keyed by type, and
   * each visit passes on only the list for its own defining type.
   */
  private final ListMultimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

  @Override
  public boolean defaultVisit() {
    // True makes this visitor descend through every node kind it does not override, so nested
    // types and bridge creators below a type are also reached.
    return true;
  }

  @Override
  public boolean visit(AnonymousClass node, SymbolScope scope) {
    // create virtual methods
    VirtualMethodsCreator.create(errors, node.getDefiningType());
    // Looks up errors by this node's defining type, so errors recorded for other types visited
    // earlier are not reported here.
    scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(UserClass node, SymbolScope scope) {
    // Create virtual methods
    VirtualMethodsCreator.create(errors, node.getDefiningType());
    scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));

    // The version read from this class node is used for every method lookup below, in both the
    // interface check and the static-method check.
    Version version = VersionUtil.get(node);

    // Has to be successfully resolved to do interface checking
    if (!node.getDefiningType().parents().isResolved()) {
      // An early return here also skips the static-method check below, not only interface
      // validation. Children are still visited.
      return true;
    }

    // handle interface validation here
    if (!node.getDefiningType().getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
      for (TypeInfo base : node.getDefiningType().parents().allInterfaces()) {
        // Skip interfaces that aren't visible from this class
        boolean isVisible = Visibility.isTypeVisible(scope.getSymbols().getAccessEvaluator(),
            node.getDefiningType(), base, false);
        if (!isVisible) {
          continue;
        }
        for (MethodInfo methodInterface : base.methods().instance()) {
          // The helper tries virtual instance methods first and falls back to static methods. A
          // static method with a matching signature therefore counts as present and is then
          // checked for visibility and deprecation.
          Result<MethodInfo> result = getApproximate(node.getDefiningType(), version, methodInterface.getSignature());

          // make sure the method exists
          if (scope.getErrors().addIfError(node, result, I18nSupplier.create("interface.implementation.missing.method",
                  node.getDefiningType(), methodInterface.getSignature()))) {
            // addIfError returns true after recording the missing-method error. With no
            // implementation, the visibility and deprecation checks and the linking step are
            // skipped.
            continue;
          }

          MethodInfo methodImpl = result.get();

          // A protected or private implementation is reported here. Because there is no continue,
          // it is still checked for deprecation and still linked to the interface method.
          if (methodImpl.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("interface.implementation.method.not.visible",
                node.getDefiningType(), methodInterface.getSignature(), base));
          }

          if (methodImpl.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("interface.implementation.method.deprecated",
                methodInterface.getSignature()));
          }

          methodImpl.setMethodInterface(methodInterface);
        }
      }
    }

    // handle static methods in super classes with same name/args
    for (MethodInfo method : node.getDefiningType().methods().instance()) {
      for (TypeInfo current : new SuperTypeIterable(node.getDefiningType())) {
        Result<MethodInfo> result = current.methods().getApproximate(version, method.getSignature(),
            MethodLookupMode.STATICS);

        // on a lookup error, stop checking this method's super types
        if (scope.getErrors().addIfError(node, result)) {
          // A failed lookup in one super type ends the search for this method. Super types further
          // along are not checked for it.
          break;
        }

        // Only a visible static method counts. For example, a private static method in a parent
        // class with the same signature as this instance method is ignored, and the walk goes on
        // to the next super type.
        if (result.isPresent() && Visibility.isMemberVisibleNoTestCheck(node.getDefiningType(),
            result.get().getDefiningType(), result.get().getModifiers())) {
          scope.getErrors().markInvalid(node, I18nSupport.getLabel("cannot.override.static.method",
              result.get().getSignature(), method.getSignature()));
          // only report on the first one
          break;
        }
      }
    }
    return true;
  }

  @Override
  public boolean visit(UserEnum node, SymbolScope scope) {
    // create virtual methods
    VirtualMethodsCreator.create(errors, node.getDefiningType());
    scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(UserInterface node, SymbolScope scope) {
    // create virtual methods
    VirtualMethodsCreator.create(errors, node.getDefiningType());
    scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(UserTrigger node, SymbolScope scope) {
    // create virtual methods
    VirtualMethodsCreator.create(errors, node.getDefiningType());
    scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(Method node, SymbolScope scope) {
    // Checks duplicate names for the method through the aura-enabled context rule with the current
    // scope. It is the only work this visitor does on a method node.
    AuraEnabledContextRule.get().validateDuplicateName(node, scope);

    return false; // don't visit children
  }

  @Override
  public boolean visit(BridgeMethodCreator node, SymbolScope scope) {
    // Method creation goes through the scope's symbols and happens each time a traversal reaches
    // this node. Children are then visited as well.
    node.createMethods(scope.getSymbols());
    return true;
  }

  private Result<MethodInfo> getApproximate(TypeInfo type, Version version, Signature signature) {
    Result<MethodInfo> result =
        type.virtualMethods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
    // For example, if an interface declares foo(Integer) and the class defines only a static
    // foo(Integer), the instance lookup has no result and the static lookup returns the static
    // method. Only when both find nothing does the caller see the missing-method error.
    return result.hasResult()
        ? result
        : type.methods().getApproximate(version, signature, MethodLookupMode.STATICS);
  }
}

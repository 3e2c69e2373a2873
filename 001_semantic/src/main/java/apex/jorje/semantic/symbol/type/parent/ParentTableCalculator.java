/*
 * Works out and checks the super type and interfaces of one type, records any problems in a shared
 * error multimap keyed by type, and on success writes them into the type's parent table. resolve
 * picks a declared super type and interface set by matching on the kind of compilation unit, then
 * replaces Exception and Object with the internal Apex base types. It calls resolveParent for each
 * parent, and resolveParent calls resolve on that parent's raw root type first, so parents are
 * resolved before children. visitedTypes and hasCycle are shared across this recursion within one
 * instance, and resolveParent reports a revisit as a circular definition. Once the parents
 * resolve, the naming rules for exceptions and the rules on what may be extended are checked
 * before the table is written.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * A Traversal class for to calculate a type's parent table.
 */
class ParentTableCalculator {
    /**
     * Returned as a type's interfaces when a referenced interface fails to resolve or is not
     * valid; an error is always recorded for the type alongside it, so the type's table is not
     * written.
     */
    private static final Set<TypeInfo> UNRESOLVED_INTERFACES = ImmutableSet.of(UnresolvedTypeInfoFactory.get());
    /**
     * A trigger implements exactly this one internal interface and nothing else.
     */
    private static final Set<TypeInfo> TRIGGER_INTERFACES = ImmutableSet.of(InternalTypeInfos.TRIGGER);
    /**
     * Types a class may never name in its extends clause. They are compared through equivalence
     * wrappers, not by identity, and are consulted only when isExplicitExtend is true.
     */
    private static final Set<Equivalence.Wrapper<? extends TypeInfo>> ILLEGAL_EXPLICIT_EXTEND_TYPES = ImmutableSet.of(
            InternalTypeInfos.APEX_OBJECT.getEquivalenceWrapper(),
            TypeInfos.OBJECT.getEquivalenceWrapper(),
            InternalTypeInfos.ENUM.getEquivalenceWrapper()
    );
    /**
     * A class may name this as an explicit super type only when its own code unit is trusted.
     */
    private static final Set<Equivalence.Wrapper<? extends TypeInfo>> TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES = ImmutableSet.of(
            InternalTypeInfos.APEX_EXCEPTION.getEquivalenceWrapper()
    );

  /**
   * Shared with the caller. A type with any entry here counts as failed: resolve skips it on entry
   * and never writes its parent table.
   */
  private final Multimap<TypeInfo, CompilationException> errors;
  private final SymbolResolver symbols;
  /**
   * Types already entered by resolve. It is never cleared, so entering any of them again during
   * this instance's lifetime sets hasCycle.
   */
  private final Set<TypeInfo> visitedTypes;
  /**
   * Once set, this stays true for the instance. resolveParent checks it right after each recursive
   * resolve.
   */
  private boolean hasCycle;

    /**
     * The factory creates a fresh instance for each top-level resolve, so visited state does not
     * leak between unrelated types.
     */
    ParentTableCalculator(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
        this.visitedTypes = Sets.newHashSet();
        this.hasCycle = false;
    }

  /**
   * True only for array references such as Foo[]. Used to reject arrays as a super type, an
   * interface or a super interface.
   */
  private boolean isArrayRef(TypeRef typeRef) {
    return typeRef.match(new TypeRef.MatchBlock<Boolean>() {
      @Override
      public Boolean _case(TypeRef.ClassTypeRef classType) {
        return false;
      }

      @Override
      public Boolean _case(TypeRef.ArrayTypeRef x) {
        return true;
      }
    });
  }

    /**
     * True only for a class declaration that has an extends clause. Interfaces and every other
     * kind of unit give false, so their implicit Object or enum parents never meet the
     * explicit-extend checks.
     */
    private boolean isExplicitExtend(TypeInfo type) {
        return type.getCodeUnitDetails().getCompilationUnit().match(new CompilationUnit.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.superClass.match(new Optional.MatchBlock<TypeRef, Boolean>() {
                    @Override
                    public Boolean _case(Optional.Some<TypeRef> x) {
                        return true;
                    }

                    @Override
                    public Boolean _case(Optional.None<TypeRef> x) {
                        return false;
                    }
                });
            }

            @Override
            public Boolean _case(CompilationUnit.InterfaceDeclUnit x) {
                return false;
            }

            @Override
            protected Boolean _default(CompilationUnit x) {
                return false;
            }
        });
    }

    /**
     * Gets if the super type of a type is an illegal explicit extension.
     *
     * @param superType the super type
     * @return true if illegal, false if legal.
     */
    private boolean isIllegalExplicitExtendType(TypeInfo superType, boolean isTrustedSource) {
        // Example: explicitly extending Object is always illegal. Explicitly extending the
        // internal Apex exception type is illegal unless isTrustedSource is true.
        return ILLEGAL_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()) ||
                (!isTrustedSource &&
                        TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()));
    }

  public void resolve(final TypeInfo type) {
      if (type == null) {
          return;
      }

      // The visited check comes before the resolved check, so reaching a type a second time counts
      // as a cycle even if it has since been resolved.
      if (visitedTypes.contains(type)) {
          hasCycle = true;
          return;
      }

      // The type is marked before the early return, so a type that is already resolved or already
      // failed is still recorded as seen.
      visitedTypes.add(type);

      // Bail early if parents are already resolved.
      if (type.parents().isResolved() || errors.containsKey(type)) {
          return;
      }

    // Chooses the declared super type by kind of unit. Triggers, anonymous blocks and interfaces
    // get Object, enums get the internal enum type, and classes get their extends clause. Every
    // error path records an error and returns the unresolved placeholder.
    TypeInfo superType = type.getCodeUnitDetails().getCompilationUnit().match(new CompilationUnit.MatchBlock<TypeInfo>() {
      @Override
      public TypeInfo _case(CompilationUnit.TriggerDeclUnit x) {
        return TypeInfos.OBJECT;
      }

      @Override
      public TypeInfo _case(CompilationUnit.AnonymousBlockUnit x) {
        return TypeInfos.OBJECT;
      }

      @Override
      public TypeInfo _case(CompilationUnit.EnumDeclUnit x) {
        return InternalTypeInfos.ENUM;
      }

      @Override
      public TypeInfo _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.superClass.match(new Optional.MatchBlock<TypeRef, TypeInfo>() {
          @Override
          public TypeInfo _case(Optional.Some<TypeRef> superRef) {
            // Array reference - error.
            if (isArrayRef(superRef.value)) {
              errors.put(type, new SemanticException(Location.from(superRef.value), I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(superRef.value))));
              return UnresolvedTypeInfoFactory.get();
            }

            // The lookup starts from the scope of type itself.
            TypeInfo superType = symbols.lookupTypeInfo(type, superRef.value);
            if (!superType.isResolved()) {
              errors.putAll(type, SemanticException.create(Location.from(superRef.value), UnresolvedErrorCalculator.getErrors(superType)));
              return UnresolvedTypeInfoFactory.get();
            } else if (superType.getUnitType() != UnitType.CLASS) {
              errors.put(type, new SemanticException(Location.from(superRef.value), I18nSupport.getLabel("invalid.class", PrinterUtil.print(superRef.value))));
              return UnresolvedTypeInfoFactory.get();
            }

            return superType;
          }

          @Override
          public TypeInfo _case(Optional.None<TypeRef> x) {
            // A class with no extends clause and an exception-style name is rejected here, because
            // it would otherwise silently default to Object.
            if (TypeNameUtil.isException(type.getApexName())) {
              errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.exception.must.extend.exception", type)));
              return UnresolvedTypeInfoFactory.get();
            }

            return TypeInfos.OBJECT;
          }
        });
      }

      @Override
      public TypeInfo _case(CompilationUnit.InterfaceDeclUnit x) {
        return TypeInfos.OBJECT;
      }

      @Override
      public TypeInfo _case(CompilationUnit.InvalidDeclUnit x) {
        // Invalid declarations are not expected to reach parent resolution at all.
        throw new UnexpectedCodePathException();
      }
    });

    // Chooses the declared interfaces by kind of unit. Triggers get the trigger interface,
    // anonymous blocks and enums get none, classes get their implements list, and interfaces get
    // their single super interface.
    Set<TypeInfo> interfaces = type.getCodeUnitDetails().getCompilationUnit().match(new CompilationUnit.MatchBlock<Set<TypeInfo>>() {
      @Override
      public Set<TypeInfo> _case(CompilationUnit.TriggerDeclUnit x) {
        return TRIGGER_INTERFACES;
      }

      @Override
      public Set<TypeInfo> _case(CompilationUnit.AnonymousBlockUnit x) {
        return ImmutableSet.of();
      }

      @Override
      public Set<TypeInfo> _case(CompilationUnit.EnumDeclUnit x) {
        return ImmutableSet.of();
      }

      @Override
      public Set<TypeInfo> _case(CompilationUnit.ClassDeclUnit x) {
        Set<TypeInfo> interfaces = Sets.newHashSet();

        // A bad entry records an error and is skipped, and the loop goes on to the next one. The
        // one exception is an unresolved name, which returns UNRESOLVED_INTERFACES at once.
        for (TypeRef interfaceRef : x.body.interfaces) {
          // Array reference - error.
          if (isArrayRef(interfaceRef)) {
            errors.put(type, new SemanticException(Location.from(interfaceRef), I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(interfaceRef))));
          } else {
            TypeInfo interfaceType = symbols.lookupTypeInfo(type, interfaceRef);
            if (!interfaceType.isResolved()) {
              errors.putAll(type, SemanticException.create(Location.from(interfaceRef), UnresolvedErrorCalculator.getErrors(interfaceType)));
              return UNRESOLVED_INTERFACES;
            } else if (interfaceType.getUnitType() != UnitType.INTERFACE) {
              errors.put(type, new SemanticException(Location.from(interfaceRef), I18nSupport.getLabel("invalid.interface", PrinterUtil.print(interfaceRef))));
            } else if (TypeInfoEquivalence.containsEquivalent(interfaces, interfaceType)) {
              errors.put(type, new SemanticException(Location.from(interfaceRef), I18nSupport.getLabel("interface.already.implemented", PrinterUtil.print(interfaceRef))));
            } else {
              interfaces.add(interfaceType);
            }
          }
        }

        return ImmutableSet.copyOf(interfaces);
      }

      @Override
      public Set<TypeInfo> _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.superInterface.match(new Optional.MatchBlock<TypeRef, Set<TypeInfo>>() {
          @Override
          public Set<TypeInfo> _case(Optional.Some<TypeRef> superRef) {
            // Array reference - error.
            if (isArrayRef(superRef.value)) {
              errors.put(type, new SemanticException(Location.from(superRef.value), I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(superRef.value))));
              return UNRESOLVED_INTERFACES;
            } else {
              TypeInfo superType = symbols.lookupTypeInfo(type, superRef.value);
              if (!superType.isResolved()) {
                errors.putAll(type, SemanticException.create(Location.from(superRef.value), UnresolvedErrorCalculator.getErrors(superType)));
                return UNRESOLVED_INTERFACES;
              } else if (superType.getUnitType() != UnitType.INTERFACE) {
                errors.put(type, new SemanticException(Location.from(superRef.value), I18nSupport.getLabel("invalid.interface", PrinterUtil.print(superRef.value))));
                return UNRESOLVED_INTERFACES;
              } else {
                // The interfaces will be populated during recursion:
                return ImmutableSet.of(superType);
              }
            }
          }

          @Override
          public Set<TypeInfo> _case(Optional.None<TypeRef> x) {
            // With no super interface, the interface's parent table ends up with empty interface
            // sets.
            return Collections.emptySet();
          }
        });
      }

      @Override
      public Set<TypeInfo> _case(CompilationUnit.InvalidDeclUnit x) {
        throw new UnexpectedCodePathException();
      }
    });

      // Exceptions and classes extending Object get the internal Apex base types as their actual super type,
      // without a visibility check on it.
      TypeInfo actualSuperType;
      boolean checkSuperVisibility;
      // Example: class FooException extends Exception gets the internal Apex exception as its
      // actual super type. The internal Apex exception itself keeps Exception, so it never points
      // at itself.
      if (TypeInfoEquivalence.isEquivalent(superType, TypeInfos.EXCEPTION) && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_EXCEPTION)) {
          actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_EXCEPTION);
          checkSuperVisibility = false;
      } else if (type.getUnitType() == UnitType.CLASS && TypeInfoEquivalence.isEquivalent(superType, TypeInfos.OBJECT) && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT)) {
          actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_OBJECT);
          checkSuperVisibility = false;
      } else {
          actualSuperType = superType;
          checkSuperVisibility = true;
      }

      // The super type is resolved first, then each interface. Because of &=, the loop continues
      // after a failure, so every interface is still resolved and can report its own errors.
      boolean isValid = resolveParent(type, actualSuperType, "invalid.super.type");

      for (TypeInfo interfaceType : interfaces) {
          isValid &= resolveParent(type, interfaceType, "invalid.interface");
          // Applies to an inner type implementing a generic interface whose root type is at
          // distance zero or more from Database.Batchable. This error does not clear isValid, but
          // it still blocks the final write further down.
          if (TypeInfoUtil.isInnerType(type) && GenericTypeInfoUtil.isGenericType(interfaceType) &&
                  Distance.get().getDistance(type, GenericTypeInfoUtil.getRootType(interfaceType), InternalTypeInfos.DATABASE_BATCHABLE) >= 0) {
              errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("database.batchable.must.be.top.level")));
          }
      }

      // Any parent that failed to resolve stops here, before the rule checks that read superType's
      // modifiers and hierarchy.
      if (!isValid) {
          return;
      }

      // Uses the declared superType, not actualSuperType. Example: class Foo extends Exception
      // fails this check, and class FooException extends Bar, where Bar is not an exception, fails
      // the next one.
      if (ExceptionTypeInfoUtil.isException(type, superType) && !TypeNameUtil.isException(type.getApexName())) {
          errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.exception.must.end.with.exception", type)));
          return;
      }

      if (!ExceptionTypeInfoUtil.isException(type, superType) && TypeNameUtil.isException(type.getApexName())) {
          errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.exception.must.extend.exception", superType)));
          return;
      }

      // Final super types are not allowed.
      boolean isIllegalExtend = superType.getModifiers().none(ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.VIRTUAL) && superType.getUnitType() != UnitType.INTERFACE && !TypeInfoUtil.isInnerTypeOfAnonymous(superType);
      // The explicit-extend check applies even when the super type is virtual, so an explicit
      // extends Object fails here too.
      if (isIllegalExtend || (isExplicitExtend(type) && isIllegalExplicitExtendType(superType, type.getCodeUnitDetails().isTrusted()))) {
          errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("invalid.final.super.type", superType)));
          return;
      }

      // Errors may have been recorded earlier without returning, such as bad interface entries or
      // the batchable rule. Any error at all leaves the table unresolved.
      if (!errors.containsKey(type)) {
          type.parents().resolve(actualSuperType, interfaces, checkSuperVisibility);
      }
  }

    /**
     * Resolves the parent type. Resolution involves ensuring the parent type is valid, and checking that the parent type
     * has not been resolved before. The latter will resolve the parent recursively if necessary.
     *
     * @param type the Type being resolved
     * @param parentType the parent type to resolve
     * @param errorLabel the parent type label used in error messages
     * @return whether the parent was resolved
     */
    private boolean resolveParent(final TypeInfo type, TypeInfo parentType, String errorLabel) {
        // A null parent counts as success, so having no parent never fails resolution.
        if (parentType == null) {
            return true;
        }

        // An unresolved parent already has its error recorded where it was looked up, so no new
        // error is added here.
        if (!parentType.isResolved()) {
            return false;
        }

        // A generic parent is resolved through its root type, so its parent table is the one
        // checked and filled.
        TypeInfo rawSuperType = GenericTypeInfoUtil.getRootType(parentType);
        if (!rawSuperType.parents().isResolved()) {
            // resolve on the parent may recurse further through its own parents. hasCycle is
            // checked afterwards because the flag is shared by the whole chain.
            resolve(rawSuperType);
            if (hasCycle) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel("circular.definition", parentType)));
                return false;
            }

            // We calculated the super type without errors, but we failed to resolve it for some other reason.
            if (!rawSuperType.parents().isResolved()) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(), I18nSupport.getLabel(errorLabel, parentType)));
                return false;
            }
        }

        return true;
    }
}

/*
 * Accumulates modifiers and annotations for a ModifierGroup, taken either from parser modifier
 * nodes or from modifier types directly, plus a source loc. Modifiers can be filtered against an
 * existing group or removed before building. build() makes an unresolved group.
 * build(SymbolResolver) runs type resolution, a member pass and validation over the new group with
 * one shared error collector, then throws if any errors were recorded. getJavaModifiers folds the
 * modifier opcodes into one access-flag int.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.TypeResolveVisitor;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ModifierGroupBuilder {

    /**
     * Modifiers created from a bare type get a synthetic loc, so they carry no source position.
     */
    private static final Function<ModifierTypeInfo, Modifier> TO_AST = new Function<ModifierTypeInfo, Modifier>() {
        @Override
        public Modifier apply(ModifierTypeInfo type) {
            return new Modifier(Loc._SyntheticLoc(), type);
        }
    };
    /**
     * These list objects are handed to the ModifierGroup constructor as they are, so the built
     * group and this builder share them.
     */
    private final List<Modifier> modifiers;
    private final List<Annotation> annotations;
    private Loc loc = Loc._SyntheticLoc();

    ModifierGroupBuilder() {
        this.modifiers = Lists.newArrayList();
        this.annotations = Lists.newArrayList();
    }

    /**
     * Package-private bulk add of already-built Modifier nodes, keeping their locs; copy() uses
     * it.
     */
    ModifierGroupBuilder addModifiers(List<Modifier> modifiers) {
        this.modifiers.addAll(modifiers);
        return this;
    }

    private void addModifiers(Modifier modifier) {
        this.modifiers.add(modifier);
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo... modifiers) {
        return addModifierTypes(Arrays.asList(modifiers));
    }

    private ModifierGroupBuilder addModifierTypes(List<ModifierTypeInfo> modifiers) {
        return addModifiers(FluentIterable.from(modifiers).transform(TO_AST).toList());
    }

    /**
     * Adds only those requested types that the original group has. With an original of {PUBLIC,
     * STATIC} and arguments (STATIC, FINAL), only STATIC is added, with a synthetic loc. has()
     * accepts these modifier types even on an unresolved group.
     */
    public ModifierGroupBuilder addIntersectionOfModifiers(ModifierGroup originalModifiers,
            ModifierTypeInfo... modifiers) {
        ImmutableList.Builder<ModifierTypeInfo> builder = ImmutableList.builder();
        for (ModifierTypeInfo modifier : modifiers) {
            if (originalModifiers.has(modifier)) {
                builder.add(modifier);
            }
        }

        return addModifierTypes(builder.build());
    }

    /**
     * Compares types with equals(), not the equivalence wrapper, and removes every matching entry,
     * including repeats. The iterator's remove avoids a ConcurrentModificationException, and the
     * break stops a removed element from being matched again.
     */
    private ModifierGroupBuilder removeModifiers(List<ModifierTypeInfo> modifiers) {
        for (Iterator<Modifier> iterator = this.modifiers.iterator(); iterator.hasNext();) {
            Modifier oldModifier = iterator.next();
            for (ModifierTypeInfo removeModifier : modifiers) {
                if (removeModifier.equals(oldModifier.getType())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return this;
    }

    public ModifierGroupBuilder removeModifiers(ModifierTypeInfo... modifiers) {
        return removeModifiers(Arrays.asList(modifiers));
    }

    /**
     * Touches only the modifier list; annotations stay as they are.
     */
    public ModifierGroupBuilder removeAllVisibilityModifiers() {
        return removeModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED,
                ModifierTypeInfos.PRIVATE);
    }

    public ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    public ModifierGroupBuilder addAnnotation(Annotation... annotations) {
        return addAnnotations(Arrays.asList(annotations));
    }

    public ModifierGroupBuilder addAstModifiers(apex.jorje.data.ast.Modifier... value) {
        return addAstModifiers(Arrays.asList(value));
    }

    /**
     * Null entries are dropped first, and the remaining nodes are added in input order, each
     * keeping its parser loc.
     */
    public ModifierGroupBuilder addAstModifiers(List<apex.jorje.data.ast.Modifier> modifiers) {
        for (apex.jorje.data.ast.Modifier modifier : AstNodeFactory.filterNotNull(modifiers)) {
            modifier._switch(new apex.jorje.data.ast.Modifier.SwitchBlock() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.TEST_METHOD));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    // The webservice keyword yields two modifiers at the same loc, WEB_SERVICE and
                    // GLOBAL, so the group also reports GLOBAL.
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.WEB_SERVICE));
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.PUBLIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.PRIVATE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.PROTECTED));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.WITH_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.WITHOUT_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.STATIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.TRANSIENT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.ABSTRACT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.FINAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.OVERRIDE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc, ModifierTypeInfos.VIRTUAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.Annotation x) {
                    // Annotation nodes go to the annotation list, not the modifiers, so they stay
                    // out of the group's index until it is resolved.
                    addAnnotation(AstNodeFactory.create(x));
                }
            });
        }

        return this;
    }

    /**
     * The returned group has annotations unindexed unless the annotation list is empty; callers
     * must call resolve() before querying annotation types.
     */
    public ModifierGroup build() {
        return new ModifierGroup(this);
    }

    public ModifierGroup build(SymbolResolver symbols) {
        // Build the ModifierGroup, resolving and validating it; throws if any errors were found.
        TypeResolveVisitor typeResolveVisitor = new TypeResolveVisitor();
        MemberVisitor memberVisitor = new MemberVisitor();

        ModifierGroup modifiers = new ModifierGroup(this);
        // One Errors instance collects problems from both traversals and from validation, so all
        // of them are reported together by throwIfAny.
        Errors errors = new Errors();
        SymbolScope symbolScope = new SymbolScope(symbols, errors);

        // The two traversals run in this order over the same scope, and validation comes after
        // both.
        modifiers.traverse(typeResolveVisitor, symbolScope);
        modifiers.traverse(memberVisitor, symbolScope);

        modifiers.validate(symbols, new ValidationScope(symbols, errors));
        errors.throwIfAny();

        return modifiers;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public Loc getLoc() {
        return loc;
    }

    public ModifierGroupBuilder setLoc(Loc loc) {
        this.loc = loc;
        return this;
    }

    /**
     * Recomputed on each call from the current modifier list. For example, PUBLIC with PRIVATE ORs
     * to 3; the first check clears bit 2, giving 1. PROTECTED with PRIVATE gives 6, and the second
     * check clears bit 2, giving 4.
     */
    public int getJavaModifiers() {
        int javaModifiers = 0;
        for (Modifier modifier : modifiers) {
            javaModifiers |= modifier.getModifierType().getOpcode();
        }

        // public (1) wins over protected (4) and private (2); protected wins over private
        if ((javaModifiers & 1) > 0) {
            javaModifiers &= ~4;
            javaModifiers &= ~2;
        }

        if ((javaModifiers & 4) > 0) {
            javaModifiers &= ~2;
        }

        return javaModifiers;
    }
}

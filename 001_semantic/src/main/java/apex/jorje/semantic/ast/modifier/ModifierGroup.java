/*
 * Holds a declaration's modifiers and annotations and answers membership questions about them. The
 * builder supplies the lists. The constructor indexes only the modifiers into an insertion-ordered
 * map keyed by each type's equivalence wrapper; a type seen again goes into the duplicates set
 * instead of the map. Annotations join the index only when resolve() is called. The all/some/none
 * queries and get() all read that map, and asserts stop annotation lookups before resolution.
 * emit() writes the sorted modifiers and annotations, the source line and column, and an optional
 * developer name through an ASM annotation visitor.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.AnnotationVisitor;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.services.Location;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModifierGroup implements AstNode {

    @VisibleForTesting
    static final String DEVELOPER_NAME = "developerName";
    @VisibleForTesting
    static final String LINE = "line";
    @VisibleForTesting
    static final String COLUMN = "column";

    /**
     * A synthetic loc means no source position exists, and emit then writes no line or column.
     */
    private final Loc loc;
    private final int javaModifiers;
    private final List<Annotation> annotations;
    private final List<Modifier> modifiers;
    /**
     * The first occurrence of each type, keyed by equivalence wrapper so that equivalent TypeInfo
     * instances collide. Iteration keeps insertion order: modifiers first, then annotations after
     * resolve().
     */
    private final Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all;
    /**
     * The types whose second or later occurrence was seen. The object from the first occurrence
     * stays in the map.
     */
    private final Set<ModifierOrAnnotationTypeInfo> duplicates;
    /**
     * Memoized, so the unwrapped key set is computed on the first all() call only; all() asserts
     * resolution so that annotations are already indexed by then.
     */
    private final Supplier<Set<ModifierOrAnnotationTypeInfo>> allTypes;

    /**
     * False only while annotations exist that have not yet been put into the map.
     */
    private boolean resolved;

    ModifierGroup(ModifierGroupBuilder builder) {
        this.loc = builder.getLoc();
        this.javaModifiers = builder.getJavaModifiers();
        this.annotations = builder.getAnnotations();
        this.modifiers = builder.getModifiers();
        this.all = new LinkedHashMap<>();
        this.duplicates = new LinkedHashSet<>();
        this.allTypes = Suppliers.memoize(new AllSupplier(all));
        resolve(modifiers);

        // Only the modifiers are resolved here; annotations are resolved later through resolve().
        resolved = annotations.isEmpty();
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    /**
     * The first occurrence wins. For modifiers [STATIC, PUBLIC, STATIC], the map holds the first
     * STATIC and PUBLIC, and duplicates holds STATIC.
     */
    private void resolve(List<? extends ModifierOrAnnotation> modifierOrAnnotations) {
        for (ModifierOrAnnotation modifierOrAnnotation : modifierOrAnnotations) {
            assert modifierOrAnnotation.getType() != null;

            if (all.containsKey(modifierOrAnnotation.getType().getEquivalenceWrapper())) {
                duplicates.add(modifierOrAnnotation.getType());
            } else {
                all.put(modifierOrAnnotation.getType().getEquivalenceWrapper(), modifierOrAnnotation);
            }
        }
    }

    public int getJavaModifiers() {
        return javaModifiers;
    }

    /**
     * @see ModifierGroup#all(List)
     */
    public boolean has(ModifierOrAnnotationTypeInfo modifiers) {
        return all(Arrays.asList(modifiers));
    }

    /**
     * @see ModifierGroup#all(List)
     */
    public boolean all(ModifierOrAnnotationTypeInfo... modifiers) {
        return all(Arrays.asList(modifiers));
    }

    /**
     * See if the modifier group has all of the given modifiers.
     */
    private boolean all(List<ModifierOrAnnotationTypeInfo> modifiers) {
        assert assertIsResolvedForInput(modifiers) : "modifiers are not resolved";
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (!all.containsKey(modifier.getEquivalenceWrapper())) {
                return false;
            }
        }

        return true;
    }

    /**
     * See if the modifier group has one or more of the given modifier.
     */
    public boolean some(ModifierOrAnnotationTypeInfo... modifiers) {
        return !none(Arrays.asList(modifiers));
    }

    /**
     * @see ModifierGroup#none(List)
     */
    public boolean not(ModifierOrAnnotationTypeInfo modifiers) {
        return none(Arrays.asList(modifiers));
    }

    /**
     * @see ModifierGroup#none(List)
     */
    public boolean none(ModifierOrAnnotationTypeInfo... modifiers) {
        return none(Arrays.asList(modifiers));
    }

    /**
     * See if the modifier group has none of the given modifiers.
     */
    private boolean none(List<ModifierOrAnnotationTypeInfo> modifiers) {
        assert assertIsResolvedForInput(modifiers);

        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (all.containsKey(modifier.getEquivalenceWrapper())) {
                return false;
            }
        }

        return true;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    /** Returns true if this is a test method, false if not. */
    public boolean isTest() {
        // testSetup does not count as a test method here
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    /** Returns true if this is a test method or a test setup method, false if not. */
    public boolean isTestOrTestSetup() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.TEST_SETUP);
    }

    /**
     * Resolve the rest of the annotations in this modifier group.
     */
    public void resolve() {
        if (!resolved) {
            resolve(annotations);
        }
        resolved = true;
    }

    /**
     * Only the loc, modifiers and annotations are carried over. The new builder recomputes Java
     * modifiers from the modifier list, and the built group rebuilds its index and duplicates from
     * scratch.
     */
    public ModifierGroupBuilder copy() {
        return new ModifierGroupBuilder().setLoc(loc).addModifiers(modifiers).addAnnotations(annotations);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("loc", loc)
                .add("javaModifiers", javaModifiers)
                .add("allModifiers", all)
                .toString();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visitEnd runs even when visit returns false; only the descent into annotations is
        // skipped.
        if (visitor.visit(this, scope)) {

            // Only the annotations are traversed; the modifiers have no children to visit.
            for (Annotation annotation : annotations) {
                annotation.traverse(visitor, scope);
            }

        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Only the map's entries are validated, so a later duplicate occurrence is not visited
        // here, and annotations are not visited before resolve().
        for (ModifierOrAnnotation annotation : all.values()) {
            annotation.validate(symbols, scope);
        }

        // Only mark this modifier group as invalid if one of its modifiers has been marked as invalid.
        if (scope.getErrors().isInvalid(all.values())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert resolved;
        AnnotationVisitor.VisitorContext visitor = emitter.getAnnotationVisitor().get();

        // When nothing is visible, there is no developer name and the loc is synthetic, nothing at
        // all is written for this group.
        if (!needsEmitting(visitor)) {
            return;
        }

        // deterministic emit order of the modifiers/annotations
        for (ModifierOrAnnotation modifierOrAnnotation : Ordering.from(ModifierOrAnnotation.NAME_COMPARATOR)
                .sortedCopy(Iterables.concat(modifiers, annotations))) {
            modifierOrAnnotation.emit(emitter);
        }

        // record the source location of the modifiers, if there is one
        final org.objectweb.asm.AnnotationVisitor av = visitor.getAnnotationVisitor();

        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                av.visit(LINE, x.line);
                av.visit(COLUMN, x.column);
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                // No-op.
            }
        });

        if (visitor.getDeveloperName() != null) {
            av.visit(DEVELOPER_NAME, visitor.getDeveloperName());
        }
    }

    /**
     * A modifier group has no defining type; callers must not ask it for one.
     */
    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return {@link Loc}, of the modifier group.
     */
    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * We need to emit a modifier/annotation group if there's any visible annotation or modifier,
     * a developer name, or a real source location.
     */
    private boolean needsEmitting(AnnotationVisitor.VisitorContext visitor) {
        assert resolved;
        return MoreIterables.ensureAny(all(), ModifierOrAnnotationTypeInfo.IS_VISIBLE)
                || visitor.getDeveloperName() != null
                || Location.isReal(loc);
    }

    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        assert resolved;
        return duplicates;
    }

    public Set<ModifierOrAnnotationTypeInfo> all() {
        assert resolved;
        return allTypes.get();
    }

    /**
     * Returns the first occurrence of the type, or null when it is absent.
     */
    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo type) {
        assert assertIsResolvedForInput(Collections.singletonList(type)) : "type is not resolved";
        return all.get(type.getEquivalenceWrapper());
    }

    /**
     * Used only inside asserts. Before resolve(), a query is allowed only if every type in it is a
     * ModifierTypeInfo. For example, has(STATIC) passes, but has(IS_TEST) fails because a
     * StandardAnnotationTypeInfo would be looked up in an index that does not yet hold
     * annotations.
     */
    private boolean assertIsResolvedForInput(List<ModifierOrAnnotationTypeInfo> modifiers) {
        if (resolved) {
            return true;
        }

        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            boolean needsResolving = modifier.accept(new ModifierOrAnnotationVisitor<Boolean>() {

                @Override
                public Boolean visit(StandardAnnotationTypeInfo type) {
                    return true;
                }

                @Override
                public Boolean visit(ModifierTypeInfo type) {
                    return false;
                }
            });

            if (needsResolving) {
                return false;
            }
        }

        return true;
    }

    /**
     * Holds the group's live map rather than a snapshot, so the set reflects whatever the map
     * contains when the memoized get() first runs.
     */
    private static class AllSupplier implements Supplier<Set<ModifierOrAnnotationTypeInfo>> {
        private final Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all;

        public AllSupplier(Map<Equivalence.Wrapper<? extends TypeInfo>, ModifierOrAnnotation> all) {
            this.all = all;
        }

        @Override
        public Set<ModifierOrAnnotationTypeInfo> get() {
            return TypeInfoEquivalence.unwrapSet(all.keySet());
        }
    }
}

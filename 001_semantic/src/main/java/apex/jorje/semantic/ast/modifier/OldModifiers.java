/*
 * Converts parsed modifiers into a set of ModifierType flags and packs that set into a long.
 * fromModifiers is the only way to build an instance, because the constructor is private. It runs
 * each modifier through the TYPE_OF match block and records every non-null result. set can add
 * flags afterward, and getModifiers rebuilds the mask from the current set on each call.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.ast.Modifier;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The legacy bitmask of a declaration's modifiers, one bit per ModifierType (bit n for the n-th
 * constant); annotations have no bit.
 */
public class OldModifiers {

    public enum ModifierType {
        Public,
        Private,
        Protected,
        Global,
        Static,
        Final,
        Transient,
        Abstract,
        Virtual,
        Override,
        WebService,
        TestMethod,
        WithSharing,
        WithoutSharing,
        GlobalGetter,
        PublicGetter,
        ProtectedGetter,
        PrivateGetter,
        LegacyDefaultVisibilityGetter,
        GlobalSetter,
        PublicSetter,
        ProtectedSetter,
        PrivateSetter,
        LegacyDefaultVisibilitySetter,
        StaticIdentifier;

        /**
         * The bit is 1L shifted by the ordinal, so it depends on declaration order: Static has
         * ordinal 4 and gives 16. Inserting or reordering constants moves the bit of every
         * constant after that point. The 25 constants use bits 0 to 24.
         */
        long bit() {
            return 1L << ordinal();
        }
    }

    /**
     * Only the keyword modifiers have a case here. Annotations give null and so add no bit. The
     * getter, setter and StaticIdentifier flags have no case, so they can only be added through
     * set.
     */
    private static final Modifier.MatchBlock<ModifierType> TYPE_OF = new Modifier.MatchBlock<ModifierType>() {
        @Override
        public ModifierType _case(Modifier.AbstractModifier x) {
            return ModifierType.Abstract;
        }

        @Override
        public ModifierType _case(Modifier.Annotation x) {
            return null;
        }

        @Override
        public ModifierType _case(Modifier.TestMethodModifier x) {
            return ModifierType.TestMethod;
        }

        @Override
        public ModifierType _case(Modifier.GlobalModifier x) {
            return ModifierType.Global;
        }

        @Override
        public ModifierType _case(Modifier.WebServiceModifier x) {
            return ModifierType.WebService;
        }

        @Override
        public ModifierType _case(Modifier.PublicModifier x) {
            return ModifierType.Public;
        }

        @Override
        public ModifierType _case(Modifier.PrivateModifier x) {
            return ModifierType.Private;
        }

        @Override
        public ModifierType _case(Modifier.ProtectedModifier x) {
            return ModifierType.Protected;
        }

        @Override
        public ModifierType _case(Modifier.WithSharingModifier x) {
            return ModifierType.WithSharing;
        }

        @Override
        public ModifierType _case(Modifier.WithoutSharingModifier x) {
            return ModifierType.WithoutSharing;
        }

        @Override
        public ModifierType _case(Modifier.StaticModifier x) {
            return ModifierType.Static;
        }

        @Override
        public ModifierType _case(Modifier.TransientModifier x) {
            return ModifierType.Transient;
        }

        @Override
        public ModifierType _case(Modifier.FinalModifier x) {
            return ModifierType.Final;
        }

        @Override
        public ModifierType _case(Modifier.OverrideModifier x) {
            return ModifierType.Override;
        }

        @Override
        public ModifierType _case(Modifier.VirtualModifier x) {
            return ModifierType.Virtual;
        }
    };

    /**
     * Because this is an EnumSet, a modifier written twice still yields one flag, and iteration
     * follows ordinal order.
     */
    private final Set<ModifierType> types = EnumSet.noneOf(ModifierType.class);

    private OldModifiers() {
    }

    public static OldModifiers fromModifiers(List<Modifier> modifiers) {
        OldModifiers result = new OldModifiers();
        for (Modifier modifier : modifiers) {
            // Null entries are skipped, and so are annotations, which the match block maps to
            // null. A null list itself throws a NullPointerException in the loop.
            ModifierType type = modifier == null ? null : modifier.match(TYPE_OF);
            if (type != null) {
                result.set(type);
            }
        }
        return result;
    }

    public void set(ModifierType type) {
        types.add(type);
    }

    /**
     * With Public (bit 0) and Static (bit 4) set, the mask is 1 | 16 = 17. An empty set gives 0.
     */
    public long getModifiers() {
        long bits = 0;
        for (ModifierType type : types) {
            bits |= type.bit();
        }
        return bits;
    }
}

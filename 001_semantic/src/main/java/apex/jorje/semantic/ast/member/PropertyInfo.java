/*
 * Builds a compact summary of one property declaration for encoding: its name, source line and
 * column, a long modifier bitmask, and whether each accessor is automatic, written with a body, or
 * left out. The constructor classifies the getter and setter, then fills the bitmask from the
 * declaration's modifiers, the visibility each present accessor resolves to, and the unit type of
 * the defining type. encode turns these fields into one colon-separated string. The type and
 * defining type are read lazily through the backing field's resolved FieldInfo, so those getters
 * work only once that field has been resolved.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.OldModifiers;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Comparator;

public class PropertyInfo implements Locatable {

    private final Field underlyingField;
    /**
     * Bitmask produced by OldModifiers, fixed by the end of the constructor.
     */
    private final long modifiers;
    private final int column;
    private final int line;
    private final Identifier name;
    /**
     * Orders properties by name with String.compareTo; a property whose info or name is null sorts
     * after one with a name, and two null infos compare equal.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR = new Comparator<PropertyInfo>() {
        @Override
        public int compare(final PropertyInfo o1, final PropertyInfo o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            final String name1 = o1 == null ? null : (o1.getName() == null ? null : o1.getName().value);
            final String name2 = o2 == null ? null : (o2.getName() == null ? null : o2.getName().value);

            return name1 == null ? 1 : (name2 == null ? -1 : name1.compareTo(name2));
        }
    };
    private final Default isDefaultSetter;
    private final Default isDefaultGetter;
    private final String accessorName;

    /**
     * Each accessor falls into one of three cases: NO means it has a body, YES means it has no
     * body, and UNDEFINED means it is not declared at all. Because UNDEFINED also carries true,
     * encode prints an absent accessor the same way as an automatic one.
     */
    private enum Default {
        NO(false), YES(true), UNDEFINED(true);

        private final boolean value;

        private Default(boolean value) {
            this.value = value;
        }
    }
    ;

    public PropertyInfo(final TypeInfo definingType, final Field field, final PropertyDecl body,
            final ModifierGroup propertyModifiers, final ModifierGroup getterModifiers,
            final ModifierGroup setterModifiers) {

        // A synthetic location has no source position, so both line and column become -1.
        line = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(final Loc.RealLoc x) {
                return x.line;
            }

            @Override
            public Integer _case(final Loc.SyntheticLoc x) {
                return -1;
            }
        });

        column = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(final Loc.RealLoc x) {
                return x.column;
            }

            @Override
            public Integer _case(final Loc.SyntheticLoc x) {
                return -1;
            }
        });

        underlyingField = field;

        name = body.name;

        // `get; set { ... }` gives a getter of YES and a setter of NO, and leaving the setter out
        // gives UNDEFINED.
        isDefaultSetter = body.setter.match(new Optional.MatchBlock<PropertySetter, Default>() {
            @Override
            public Default _case(final Optional.Some<PropertySetter> x) {
                return x.value.stmnt.match(new Optional.MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(final Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(final Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(final Optional.None<PropertySetter> x) {
                return Default.UNDEFINED;
            }
        });

        isDefaultGetter = body.getter.match(new Optional.MatchBlock<PropertyGetter, Default>() {
            @Override
            public Default _case(final Optional.Some<PropertyGetter> x) {
                return x.value.stmnt.match(new Optional.MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(final Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(final Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(final Optional.None<PropertyGetter> x) {
                return Default.UNDEFINED;
            }
        });

        // Computed once from the property name and written into both accessor-name slots of
        // encode.
        accessorName = AccessorFactory.name(name.value);

        // The bitmask starts from the modifiers written on the declaration, not from the adjusted
        // modifier group the Property built.
        final OldModifiers oldModifiers = OldModifiers.fromModifiers(body.modifiers);

        // A visibility flag for the getter is added only when a getter is declared and its
        // visibility resolves without error; a failed resolution or a missing getter adds no
        // getter flag.
        switch (isDefaultGetter) {
            case YES:
            case NO:
                final Result<AccessorModifier> result = AccessorModifier.get(propertyModifiers, getterModifiers);
                if (result.hasError()) {
                    break;
                }
                switch (result.get()) {
                    case GLOBAL:
                        oldModifiers.set(OldModifiers.ModifierType.GlobalGetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(OldModifiers.ModifierType.PublicGetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(OldModifiers.ModifierType.ProtectedGetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(OldModifiers.ModifierType.PrivateGetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilityGetter);
                        break;
                }
                break;
            default:
                break;
        }

        switch (isDefaultSetter) {
            case YES:
            case NO:
                final Result<AccessorModifier> result = AccessorModifier.get(propertyModifiers, setterModifiers);
                if (result.hasError()) {
                    break;
                }
                switch (result.get()) {
                    case GLOBAL:
                        oldModifiers.set(OldModifiers.ModifierType.GlobalSetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(OldModifiers.ModifierType.PublicSetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(OldModifiers.ModifierType.ProtectedSetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(OldModifiers.ModifierType.PrivateSetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilitySetter);
                        break;
                }
                break;
            default:
                break;
        }

        // Properties in anonymous blocks and triggers are flagged with StaticIdentifier regardless
        // of their written modifiers.
        switch (definingType.getUnitType()) {
            case ANONYMOUS:
            case TRIGGER:
                oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
                break;
            default:
                break;
        }

        modifiers = oldModifiers.getModifiers();
    }

    public String encode() {
        return new StringBuilder()
                .append(modifiers)
                .append(':').append(line)
                .append(':').append(column)
                .append(':').append(name.value)
                .append(':').append(accessorName)
                .append(':').append(accessorName)
                .append(':').append(isDefaultGetter.value)
                .append(':').append(isDefaultSetter.value)
                .toString();
    }

    public Identifier getName() {
        return name;
    }

    /**
     * The defining type passed to the constructor is not stored, so this reads it from the backing
     * field's resolved FieldInfo instead.
     */
    public TypeInfo getDefiningType() {
        return underlyingField.getFieldInfo().getDefiningType();
    }

    public TypeInfo getType() {
        return underlyingField.getFieldInfo().getType();
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }
}

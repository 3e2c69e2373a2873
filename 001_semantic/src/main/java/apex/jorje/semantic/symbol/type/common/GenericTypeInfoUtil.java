/*
 * Helpers that inspect a TypeInfo through a visitor for the generic case. Generic types are
 * recognised, cast or reduced to their root unreified type, and every other kind of type takes the
 * default branch. typeParametersAllowed decides from flags and code-unit details whether type
 * parameters may be declared.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

public class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {}

    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<GenericTypeInfo>() {
            @Override
            protected GenericTypeInfo _default(TypeInfo type) {
                // Callers must already know the type is generic; any other kind of type throws.
                throw new UnexpectedCodePathException();
            }

            @Override
            public GenericTypeInfo visit(GenericTypeInfo type) {
                return type;
            }
        });
    }

    public static TypeInfo getRootType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                // A generic type such as List<String> reduces to its root unreified type, and
                // non-generic types are returned as they are.
                return type.getRootUnreifiedType();
            }
        });
    }

    public static boolean isUserGenericInterface(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // True only for generic interfaces whose root type comes from Apex source;
                // built-in generic interfaces and generic classes give false.
                return type.getRootUnreifiedType().getCodeUnitDetails().isApexSourceBased()
                        && type.getUnitType() == UnitType.INTERFACE;
            }
        });
    }

    public static boolean isGenericType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return true;
            }
        });
    }

    /**
     * Because && binds tighter than ||, this reads as: the flag is set, or the unit is an
     * interface that is trusted or at version V178 or earlier. For example, a class with the flag
     * unset is never allowed.
     */
    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, CodeUnitDetails codeUnit) {
        return hasApexParameterizedTypes
                || codeUnit.getType().getUnitType() == UnitType.INTERFACE
                && (codeUnit.isTrusted()
                || codeUnit.getVersion().isLessThanOrEqual(Version.V178));
    }
}

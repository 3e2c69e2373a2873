package apex.jorje.semantic.symbol.type;

import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The errors to report for types that did not resolve: one per unknown name, and for a generic
 * type whose parts are all known, a wrong number of type arguments. A resolved type gives none.
 */
public class UnresolvedErrorCalculator {
    private UnresolvedErrorCalculator() {
    }

    public static List<String> getErrors(TypeInfo type) {
        ImmutableList.Builder<String> errors = ImmutableList.builder();
        collect(type, errors);
        return errors.build();
    }

    public static List<String> getErrors(List<TypeInfo> types) {
        ImmutableList.Builder<String> errors = ImmutableList.builder();
        for (TypeInfo type : types) {
            collect(type, errors);
        }
        return errors.build();
    }

    private static void collect(TypeInfo type, ImmutableList.Builder<String> errors) {
        // Recursion stops at resolved parts, so a resolved argument adds no error.
        if (type.isResolved()) {
            return;
        }

        // A non-generic type, or a generic one with no unreified type to look into, can only be
        // reported by its own name.
        if (!(type instanceof GenericTypeInfo) || ((GenericTypeInfo) type).getUnreifiedType() == null) {
            errors.add(I18nSupport.getLabel("invalid.unresolved.type", type.getApexName()));
            return;
        }

        GenericTypeInfo genericType = (GenericTypeInfo) type;
        TypeInfo root = genericType.getRootUnreifiedType();
        // Every part is visited so each unknown name gets its own error. The count error is given
        // only when no part was unknown, because then a wrong count is the only cause left.
        boolean partUnresolved = !root.isResolved();
        collect(root, errors);
        for (TypeInfo argument : genericType.getTypeArguments()) {
            partUnresolved |= !argument.isResolved();
            collect(argument, errors);
        }

        if (!partUnresolved) {
            // For example, a root with 2 type parameters that is given 3 arguments reports 2 and
            // 3.
            errors.add(I18nSupport.getLabel("invalid.parameterized.type.count",
                    root.getApexName(), root.getTypeArguments().size(), genericType.getTypeArguments().size()));
        }
    }
}

package apex.jorje.data;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;

/**
 * Builds syntax tree parts that the compiler makes up itself, with synthetic locations.
 */
public final class JadtFactory {

    private JadtFactory() {
    }

    /**
     * A variable expression over the given names; it takes the location of its first name.
     */
    public static Expr.VariableExpr variableExpr(Optional<DottedExpr> dottedExpr, Identifier... names) {
        // With no names, or a null first name, the location is synthetic.
        Loc loc = names.length > 0 && names[0] != null ? names[0].loc : Loc._SyntheticLoc();
        // The list is a read-only view over the caller's array. It can't be changed through the
        // list, but later writes to the array show through.
        return new Expr.VariableExpr(loc, dottedExpr, Collections.unmodifiableList(Arrays.asList(names)));
    }

    /**
     * An annotation with string values, e.g. {@code annotationKeyValues("SfdcOnly", "value", "false")}
     * for {@code @SfdcOnly(value='false')}.
     *
     * @param keyValues keys and values, alternating
     */
    public static Modifier.Annotation annotationKeyValues(String name, String... keyValues) {
        // An odd count fails here with IllegalArgumentException, so keyValues[i + 1] never runs
        // past the end.
        Preconditions.checkArgument(keyValues.length % 2 == 0, "keys and values must come in pairs");
        // One synthetic location is shared by the annotation, its name and every parameter.
        Loc loc = Loc._SyntheticLoc();
        ImmutableList.Builder<AnnotationParameter> parameters = ImmutableList.builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            parameters.add(new AnnotationParameter.AnnotationKeyValue(loc,
                    Identifier._Identifier(loc, keyValues[i]),
                    AnnotationValue._StringAnnotationValue(loc, keyValues[i + 1])));
        }
        return new Modifier.Annotation(loc, Identifier._Identifier(loc, name), parameters.build());
    }
}

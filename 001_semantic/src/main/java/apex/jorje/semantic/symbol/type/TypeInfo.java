/*
 * Defines what every type in the semantic model exposes: its names, namespace, kind, member
 * tables, parents, modifiers, type arguments, enclosing type and resolution state, plus visitor
 * dispatch so callers can branch on the concrete type. The three Function constants turn any
 * TypeNameProvider into one of its name forms, for use with Guava collection transforms.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;

import java.util.List;

public interface TypeInfo extends TypeNameProvider {
    /**
     * e.g. transforming a list of types with TO_APEX_NAME yields their Apex names in the same
     * order.
     */
    Function<TypeNameProvider, String> TO_APEX_NAME = new Function<TypeNameProvider, String>() {
        @Override
        public String apply(TypeNameProvider type) {
            return type.getApexName();
        }
    };

    Function<TypeNameProvider, String> TO_BYTE_CODE_NAME = new Function<TypeNameProvider, String>() {
        @Override
        public String apply(TypeNameProvider type) {
            return type.getByteCodeName();
        }
    };

    Function<TypeNameProvider, String> TO_TYPE_SIGNATURE = new Function<TypeNameProvider, String>() {
        @Override
        public String apply(TypeNameProvider type) {
            return type.getTypeSignature();
        }
    };

    BasicType getBasicType();

    String getByteCodeMethodName();

    Namespace getNamespace();

    UnitType getUnitType();

    MethodTable methods();

    MethodTable virtualMethods();

    FieldTable fields();

    ParentTable parents();

    <T> T accept(TypeInfoVisitor<T> visitor);

    ModifierGroup getModifiers();

    List<TypeInfo> getTypeArguments();

    TypeInfo getEnclosingType();

    /**
     * The wrapper gives types a map-key identity; the reified field and method initializers key
     * their resolution maps by it.
     */
    Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper();

    boolean isResolved();

    CodeUnitDetails getCodeUnitDetails();
}

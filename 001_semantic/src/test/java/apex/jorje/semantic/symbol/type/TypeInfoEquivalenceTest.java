/*
 * Checks that a Java-backed String type and a resolved internal type named from String count as
 * equivalent.
 */
package apex.jorje.semantic.symbol.type;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TypeInfoEquivalenceTest {
    @Test
    public void anInternalAndAJavaTypeOfOneNameMatchInEitherOrder() {
        TypeInfo java = JavaTypeInfo.create(String.class);
        TypeInfo internal = InternalTypeInfo.builder().setNameViaClass(String.class).buildResolved();
        assertTrue(TypeInfoEquivalence.isEquivalent(java, internal));
        // Reversed arguments confirm the match does not depend on argument order.
        assertTrue(TypeInfoEquivalence.isEquivalent(internal, java));
    }
}

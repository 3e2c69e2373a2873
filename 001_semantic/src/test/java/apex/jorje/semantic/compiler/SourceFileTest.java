/*
 * Checks that a source file's namespace-to-structured-version map survives copying through its
 * builder.
 */
package apex.jorje.semantic.compiler;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SourceFileTest {
    @Test
    public void aCopyKeepsTheStructuredVersions() {
        Map<Namespace, StructuredVersion> versions = ImmutableMap.of(Namespaces.EMPTY, new StructuredVersion(1, 2));
        SourceFile file = SourceFile.builder().setBody("x").setNamespaceStructuredVersionMap(versions).build();
        // copy() yields a builder, so build() is needed before its map can be compared with the
        // original.
        assertEquals(versions, file.copy().build().getNamespaceStructuredVersionMap());
    }
}

package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.NameMatchBlock;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Names of a type declared in source. A top-level type is named after its unit within the source's
 * namespace (Apex name ns.Foo, byte code name ns/Foo); an inner type within its enclosing type
 * (Foo.Inner and Foo$Inner).
 */
public class TypeNameFactory {
    private TypeNameFactory() {
    }

    /**
     * The Apex name (left) and byte code name (right). A null enclosing type means top level.
     */
    public static Pair<String, String> create(SourceFile source, TypeInfo enclosingType, CompilationUnit compilationUnit) {
        String name = compilationUnit.match(new NameMatchBlock());
        if (enclosingType != null) {
            // Inner names build on the enclosing type's names, so a namespace carries through:
            // ns.Foo.Inner and ns/Foo$Inner.
            return new Pair<>(enclosingType.getApexName() + "." + name, enclosingType.getByteCodeName() + "$" + name);
        }

        Namespace namespace = source.getNamespace();
        // With no namespace both names are the bare unit name, for example Foo and Foo.
        if (Namespace.isEmptyOrNull(namespace)) {
            return new Pair<>(name, name);
        }
        return new Pair<>(namespace + "." + name, namespace + "/" + name);
    }
}

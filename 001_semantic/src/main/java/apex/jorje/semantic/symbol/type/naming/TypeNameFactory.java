package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Names of a type declared in source. A top-level type is named after its unit within the source's
 * namespace (Apex name ns.Foo, byte code name ns/Foo); an inner type within its enclosing type
 * (Foo.Inner and Foo$Inner).
 */
public class TypeNameFactory {
    private static final CompilationUnit.MatchBlock<String> UNIT_NAME = new CompilationUnit.MatchBlockWithDefault<String>() {
        @Override
        public String _case(CompilationUnit.TriggerDeclUnit x) {
            return x.name.value;
        }

        @Override
        public String _case(CompilationUnit.AnonymousBlockUnit x) {
            return "anon";
        }

        @Override
        public String _case(CompilationUnit.EnumDeclUnit x) {
            return x.body.name.value;
        }

        @Override
        public String _case(CompilationUnit.ClassDeclUnit x) {
            return x.body.name.value;
        }

        @Override
        public String _case(CompilationUnit.InterfaceDeclUnit x) {
            return x.body.name.value;
        }

        @Override
        protected String _default(CompilationUnit x) {
            return "invalid";
        }
    };

    private TypeNameFactory() {
    }

    /**
     * The Apex name (left) and byte code name (right). A null enclosing type means top level.
     */
    public static Pair<String, String> create(SourceFile source, TypeInfo enclosingType, CompilationUnit compilationUnit) {
        String name = compilationUnit.match(UNIT_NAME);
        if (enclosingType != null) {
            return new Pair<>(enclosingType.getApexName() + "." + name, enclosingType.getByteCodeName() + "$" + name);
        }

        Namespace namespace = source.getNamespace();
        if (Namespace.isEmptyOrNull(namespace)) {
            return new Pair<>(name, name);
        }
        return new Pair<>(namespace + "." + name, namespace + "/" + name);
    }
}

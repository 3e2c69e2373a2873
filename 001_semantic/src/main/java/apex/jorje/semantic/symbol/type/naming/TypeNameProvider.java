package apex.jorje.semantic.symbol.type.naming;

/**
 * The three names of a type: the Apex name users write (Foo.Inner, List&lt;String&gt;), the byte
 * code name of its class (ns/Foo$Inner) and its JVM type signature (Lns/Foo$Inner;).
 */
public interface TypeNameProvider {
    String getApexName();

    String getByteCodeName();

    /**
     * The byte code name between L and ;.
     */
    String getTypeSignature();
}

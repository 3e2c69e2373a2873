package apex.jorje.data.ast;

/**
 * One {@code Name = value} argument of {@code new SObject(...)}.
 */
public final class NameValueParameter {

    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Identifier name, Expr value) {
        this.name = name;
        this.value = value;
    }
}

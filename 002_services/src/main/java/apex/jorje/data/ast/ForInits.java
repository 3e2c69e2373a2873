package apex.jorje.data.ast;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * The init part of a C-style for loop: an optional type and its {@code name = expr} list.
 */
public final class ForInits {

    public final Optional<TypeRef> type;
    /**
     * One entry per name; the single optional type above applies to the whole list.
     */
    public final List<ForInit> inits;

    public ForInits(Optional<TypeRef> type, List<ForInit> inits) {
        this.type = type;
        this.inits = inits;
    }
}

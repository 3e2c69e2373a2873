package apex.jorje.data.sosl;

import apex.jorje.data.Optional;

/**
 * The WITH SNIPPET clause, with its optional target length.
 */
public final class WithSnippetClause {
    /**
     * None when the clause gives no length. The length is boxed so it can sit in an Optional.
     */
    public final Optional<Integer> maxLength;

    public WithSnippetClause(Optional<Integer> maxLength) {
        this.maxLength = maxLength;
    }
}

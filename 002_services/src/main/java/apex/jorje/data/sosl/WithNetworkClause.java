/*
 * Holds the networks of a WITH NETWORK clause as a list of query literals, one per network given.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.QueryLiteral;

import java.util.List;

/**
 * The WITH NETWORK clause.
 */
public final class WithNetworkClause {
    public final List<QueryLiteral> networks;

    public WithNetworkClause(List<QueryLiteral> networks) {
        this.networks = networks;
    }
}

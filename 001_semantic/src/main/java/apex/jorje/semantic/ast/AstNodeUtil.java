package apex.jorje.semantic.ast;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Utility methods used across the entire ast module.
 */
public class AstNodeUtil {

    /**
     * Returns null for a null node instead of throwing.
     */
    public static TypeInfo getDefiningType(AstNode definingNode) {
        return definingNode == null ? null : definingNode.getDefiningType();
    }
}

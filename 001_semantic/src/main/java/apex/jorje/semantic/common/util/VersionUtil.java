package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.services.Version;

/**
 * Utility to help get the version of code.
 */
public class VersionUtil {

    public static Version get(Emitter emitter) {
        return emitter.getVersion();
    }

    // TODO: Possibly can detect errors of versions used by other-version code.
    public static Version get(AstNode node) {
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }
}

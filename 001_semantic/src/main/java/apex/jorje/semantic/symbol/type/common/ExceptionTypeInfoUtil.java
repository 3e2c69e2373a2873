/*
 * Decides whether a type counts as an exception by asking Distance whether it can be assigned to
 * TypeInfos.EXCEPTION. The three overloads differ only in the context given for that check: a
 * referencing type, an emitter's version and type, or an explicit version.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

public class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {}

    public static boolean isException(TypeInfo referencingType, TypeInfo type) {
        return Distance.get().canAssign(referencingType, type, TypeInfos.EXCEPTION);
    }

    /**
     * The emitter supplies both the version and the type being tested.
     */
    public static boolean isException(Emitter emitter) {
        return Distance.get().canAssign(emitter.getVersion(), emitter.getType(), TypeInfos.EXCEPTION);
    }

    public static boolean isException(Version applicableVersion, TypeInfo type) {
        return Distance.get().canAssign(applicableVersion, type, TypeInfos.EXCEPTION);
    }
}

/*
 * Builds method names that append the signature's return and parameter type names, turning
 * punctuation in those names into "$$" escapes and dropping spaces. getMangledName applies this
 * only to user-defined, non-constructor methods whose signature includes a fast call type; every
 * other method keeps its plain name. getGenericInterfaceMangled prefixes a name with the escaped
 * interface type name.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.Iterables;

import java.util.Collections;

public class MethodNameMangler {
    private static String mangle(TypeInfo typeInfo) {
        String apexName = typeInfo.getApexName();
        return mangle(apexName);
    }

    /**
     * Escapes punctuation character by character and drops spaces. Example: "Map<String, Integer>"
     * becomes "Map$$lString$$cInteger$$r" and "System.Type" becomes "System$$dType".
     */
    static String mangle(String name) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            switch (ch) {
                case ',':
                    builder.append("$$c");
                    break;
                case '.':
                    builder.append("$$d");
                    break;
                case ':':
                    builder.append("$$o");
                    break;
                case '<':
                    builder.append("$$l");
                    break;
                case '>':
                    builder.append("$$r");
                    break;
                case ' ':
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }

        return builder.toString();
    }

    /**
     * Example: name "foo" with return type Integer and parameters (String, Long) gives
     * "foo_rInteger_0String_1Long"; the index before each parameter keeps each type's position in
     * the name.
     */
    private static String createMangledName(String name, Signature signature) {
        StringBuilder sb = new StringBuilder();
        sb.append(name)
          .append("_r")
          .append(mangle(signature.getReturnType()));
        // Manually construct param list to sneak in param indices
        for (int i = 0; i < signature.getParameterTypes().size(); i++) {
            sb.append("_")
              .append(i)
              .append(mangle(signature.getParameterTypes().get(i)));
        }

        // Checked only when assertions are enabled; otherwise an over-long name is returned
        // unchanged.
        assert (sb.length() < 65536) : "The java class file format has a max method length limit of 64k";
        return sb.toString();
    }

    /**
     * Tests the return type first, then each parameter in order, and stops at the first fast call
     * type.
     */
    static boolean hasFastCallType(Signature signature) {
        for(TypeInfo type : Iterables.concat(Collections.singletonList(signature.getReturnType()), signature.getParameterTypes())) {
            if (TypeInfoUtil.isFastCallType(type)) {
                return true;
            }
        }
        return false;
    }

    public static String getMangledName(MethodInfo methodInfo, String name) {
        // Only user defined, non-constructor methods with a fast call type in their
        // signature get mangled; everything else keeps its plain name.
        return methodInfo.getGenerated().isUserDefined && !methodInfo.isConstructor() && hasFastCallType(methodInfo.getSignature())
               ? createMangledName(name, methodInfo.getSignature())
               : name;
    }

    /**
     * Example: an interface whose Apex name is "List<String>" and the name "add" give
     * "List$$lString$$r_iadd".
     */
    public static String getGenericInterfaceMangled(TypeInfo interfaceType, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(mangle(interfaceType));
        sb.append("_i");
        sb.append(name);

        assert (sb.length() < 65536) : "The java class file format has a max method length limit of 64k";
        return sb.toString();
    }
}

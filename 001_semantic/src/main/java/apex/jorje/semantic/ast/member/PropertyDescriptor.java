package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The accessor methods of a property.
 */
public interface PropertyDescriptor {
    /**
     * Either accessor is a MethodInfo, so it is emitted and called like any method.
     */
    MethodInfo getGetter();

    MethodInfo getSetter();
}

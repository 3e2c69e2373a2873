package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;

/**
 * Dispatch over the two kinds of member: variables (fields, properties, locals) and methods.
 */
public interface MemberVisitor<T> {
    /**
     * The overload is chosen at compile time by the argument's static type.
     */
    T visit(Variable variable);

    T visit(MethodInfo method);
}

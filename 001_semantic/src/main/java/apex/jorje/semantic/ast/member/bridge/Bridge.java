/*
 * Contract for one bridge kind: decides whether a method needs a bridge, then builds it.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

interface Bridge {

    boolean required(MethodInfo original);

    Method create(BridgeMethodCreator definingNode, MethodInfo original);

}

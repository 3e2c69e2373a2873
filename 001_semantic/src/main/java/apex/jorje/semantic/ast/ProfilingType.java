/*
 * Emits profiling information for method call, SOQL, SOSL and DML sites. For each kind except
 * NONE, it pushes a descriptor and then the constant's name onto the emitter and emits a call to
 * SystemMethods.setProfilingInfo. For method calls, the descriptor is built from the resolved
 * method and its argument types.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

public enum ProfilingType {
    METHOD, SOQL, SOSL, DML, NONE;

    private static final Function<Expression, String> TO_APEX_NAME = new Function<Expression, String>() {
        @Override
        public String apply(Expression input) {
            return input.getType().getApexName();
        }
    };

    public void emit(Emitter ctx, MethodCallExpression methodCall) {
        emit(ctx, methodCall.getLoc(), getProfilingName(methodCall));
    }

    public void emit(Emitter ctx, Loc loc, String descriptor) {
        // NONE emits nothing, so a site tagged NONE produces no profiling instructions.
        if (this == NONE) {
            return;
        }
        ctx.push(loc, descriptor);
        ctx.push(loc, this.name());
        ctx.emit(loc, SystemMethods.setProfilingInfo());
    }

    /**
     * Joins the defining type's byte-code name with slashes turned into dots, the method name, and
     * the Apex type names of the input parameters separated by ", ". For example, type a/b/C,
     * method m and arguments of types String and Integer give "a.b.C.m(String, Integer)".
     */
    private String getProfilingName(MethodCallExpression methodCall) {
        MethodInfo method = methodCall.getMethod();
        return method.getDefiningType().getByteCodeName().replace("/", ".") + "." + method.getName() + "(" +
                Joiner.on(", ").join(Lists.transform(methodCall.getInputParameters(), TO_APEX_NAME)) + ")";
    }
}

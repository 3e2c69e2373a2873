/*
 * Generates private static bridge methods that forward calls to proxied methods, grouped by
 * emitted type. While proxying is on, get registers a forwarding stub for a method whose generated
 * kind is proxied and returns the stub's method info; the stub is queued under the type currently
 * on the emitter's type stack. emit later writes a body for each queued stub of the current type:
 * it loads all arguments, invokes the target inside a system-mode block with inherited sharing,
 * and returns the result. Because create and emit both key on the current type, emit must run
 * while the same type context is on top.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.ProxyMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.xml.ws.Holder;

import org.objectweb.asm.Opcodes;

public class ProxyMethodTable {
    /**
     * A stub's name is this prefix plus the stub's position in its type's list, so the third stub
     * for a type ends in 2.
     */
    static final String NAME_PREFIX = "__sfdc__proxy_";
    static final ModifierGroup MODIFIERS = ModifierGroup.builder().addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC,
            ModifierTypeInfos.PRIVATE, ModifierTypeInfos.BRIDGE).build();
    /**
     * Target/stub pairs per type, in insertion order; the list position doubles as the name
     * suffix.
     */
    private final Multimap<TypeInfo, ProxyPair> proxies;
    private final Emitter emitter;
    private boolean proxy;

    public ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
        this.proxies = ArrayListMultimap.create();
        this.proxy = false;
    }


    /**
     * Rebuilds each parameter with the same defining type, type, modifiers and location, but
     * without a name.
     */
    public static List<Parameter> removeNames(List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder().setDefiningType(parameter.getDefiningType())
                    .setType(parameter.getType()).setNoName(parameter.getLoc())
                    .setModifiers(parameter.getModifiers()).build());
        }
        return builder.build();
    }

    public MethodInfo get(Loc loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        // Returns null when proxying is off or the method is not marked as proxied, and no stub is
        // created.
        return proxy && method.getGenerated().isProxied ? create(loc, definingType, callerType, method) : null;
    }

    int parameterSize(MethodInfo method) {
        // Counts the local slots that arguments take. Instance methods need one more for the
        // receiver, so a two-parameter instance method needs 3.
        return method.getParameters().size() + (method.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1);
    }

    MethodInfo create(Loc loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        TypeInfo type = emitter.getType();

        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        // The stub is static, so a non-static target gets its receiver as an explicit first
        // parameter, typed as the caller type.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            builder.add(Parameter.builder().setDefiningType(definingType).setType(callerType).build());
        }
        builder.addAll(method.getParameters());
        List<Parameter> parameters = removeNames(builder.build());
        int index = proxies.get(type).size();
        MethodInfo proxy = StandardMethodInfo.builder()
                .setDefiningType(type)
                .copyParameters(parameters)
                .setReturnType(method.getReturnType())
                .setName(Identifier._Identifier(loc, NAME_PREFIX + index))
                .setModifiers(MODIFIERS)
                .setGenerated(Generated.ANONYMOUS).build();
        MethodInfo newMethod = method;
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            // Instance methods are invoked through a proxy method info bound to the caller type.
            newMethod = new ProxyMethodInfo(callerType, method);
        }
        // The index was read before this put, so stub names stay unique within the type.
        proxies.put(type, new ProxyPair(newMethod, proxy));

        return proxy;
    }

    public void emit() {
        final TypeInfo type = emitter.getType();
        for (final ProxyPair pair : proxies.get(type)) {
            Emit body = new Emit() {
                @Override
                public void emit(Emitter emitter) {
                    // Reserves one local slot per argument, so the parameter slots are taken
                    // before the slot for the return value is allocated.
                    for (int i = 0; i < parameterSize(pair.proxy); i++) {
                        emitter.getMethodStack().peek().getLocalVariables().add();
                    }
                    final Holder<Integer> retValue = new Holder<>();
                    Emit body = new Emit() {
                        @Override
                        public void emit(Emitter emitter) {
                            for (int i = 0; i < parameterSize(pair.proxy); i++) {
                                // ALOAD treats every slot as a reference; a stub with a receiver
                                // and two parameters loads slots 0, 1 and 2.
                                emitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, i);
                            }
                            emitter.emit(pair.proxy.getLoc(), pair.method.getAsmMethod());
                            if (pair.proxy.hasReturnValue()) {
                                // The result is stored in a new local inside the system-mode block
                                // and reloaded after it, so the return happens outside the block;
                                // the Holder carries the slot number out of the inner emit.
                                retValue.value = emitter.getMethodStack().peek().getLocalVariables().add();
                                emitter.emitVar(pair.proxy.getLoc(), Opcodes.ASTORE, retValue.value);
                            }
                        }
                    };
                    SystemModeEmit.builder().setType(SharingType.INHERIT).setBody(body).build().emit(emitter);
                    if (pair.proxy.hasReturnValue()) {
                        assert (retValue.value != null);
                        emitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, retValue.value);
                        emitter.emit(pair.proxy.getLoc(), Opcodes.ARETURN);
                    } else {
                        emitter.emit(pair.proxy.getLoc(), Opcodes.RETURN);
                    }
                }
            };
            new MethodEmit(pair.proxy, body).emit(emitter);
        }
    }

    public void setProxy(boolean proxy) {
        // Affects only stubs requested after the call; stubs already queued stay queued.
        this.proxy = proxy;
    }

    private static class ProxyPair {
        final MethodInfo method;
        final MethodInfo proxy;

        public ProxyPair(MethodInfo method, MethodInfo proxy) {
            this.method = method;
            this.proxy = proxy;
        }
    }
}

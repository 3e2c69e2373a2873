/*
 * Builds, resolves and holds the synthetic bridge methods for one defining type's methods, then
 * passes traversal, validation and emission on to them. createMethods must run before validate or
 * emit, since the bridge list stays null until then; traverse alone tolerates the null by visiting
 * no children. Each user-defined method is offered to every bridge in the set, so one method can
 * yield several bridges, or none.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 *
 * {@link BridgeMethodCreator} is responsible for taking a list of methods and creating a list of bridge methods.
 * A user may create a class that overrides hashCode() -- this creator will create a hashCode()
 * that "bridges" to that class.
 *
 */
public class BridgeMethodCreator implements AstNode {

    /**
     * ImmutableSet keeps insertion order, so for each method the bridges are tried, and their
     * results appended, in this order.
     */
    private static final Set<Bridge> BRIDGES = ImmutableSet.of(HashCodeBridge.INSTANCE, EqualsBridge.INSTANCE, InheritanceBridge.INSTANCE, InterfaceBridge.INSTANCE, InterfaceErasedBridge.INSTANCE);
    private final List<Method> methods;
    private final Set<Bridge> bridges;
    private final TypeInfo definingType;

    private List<Method> bridgeMethods;

    public BridgeMethodCreator(AstNode definingNode, List<Method> methods) {
        this(definingNode, methods, BRIDGES);
    }

    /**
     * Package-private so a different bridge set can be supplied; the defining type is captured
     * once here.
     */
    BridgeMethodCreator(AstNode definingNode, List<Method> methods, Set<Bridge> bridges) {
        this.definingType = definingNode.getDefiningType();
        this.methods = methods;
        this.bridges = bridges;
    }

    public void createMethods(SymbolResolver symbols) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();

        for (Method method : methods) {
            // Methods whose Generated value is not user-defined are skipped without being offered
            // to any bridge.
            if (!method.getMethodInfo().getGenerated().isUserDefined) {
                continue;
            }
            for (Bridge bridge : bridges) {
                if (bridge.required(method.getMethodInfo())) {
                    Method bridgeMethod = bridge.create(this, method.getMethodInfo());
                    // Each bridge is resolved as soon as it is made, before any later validate or
                    // emit.
                    bridgeMethod.resolve(symbols);
                    builder.add(bridgeMethod);
                }
            }
        }
        bridgeMethods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (bridgeMethods != null) {
                for (Method method : bridgeMethods) {
                    method.traverse(visitor, scope);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : bridgeMethods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert bridgeMethods != null;
        for (Method method : bridgeMethods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // Bridges have no source position, so the node reports a synthetic location.
        return Loc._SyntheticLoc();
    }

    /**
     * Returns null until createMethods has run.
     */
    List<Method> getMethods() {
        return bridgeMethods;
    }
}

/*
 * Builds the synthetic getter and setter methods that back an Apex property. Both accessors share
 * one name, formed by prefixing the property name. Each builder picks a body statement. An
 * accessor body written in source is wrapped so that it emits through SystemModeEmit. A missing
 * body becomes an implicit statement that writes bytecode directly through one of four
 * AccessorEmitter strategies, with trigger units getting variants that reach the field through the
 * trigger instance. The chosen statement and a StandardMethodInfo builder, flagged as a property
 * accessor, are passed to MethodFactory.create.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.Opcodes;

import java.util.Collections;

public class AccessorFactory {

    private static final String PROPERTY_PREFIX = "__sfdc_";
    private static final String PARAM_NAME = "value";

    /**
     * Prefixes the property name, so "count" becomes "__sfdc_count". The getter and setter both
     * use this, so they share a name and differ only in parameters and return type.
     */
    public static String name(String name) {
        return PROPERTY_PREFIX + name;
    }

    public static Method createSetter(final Property definingNode, PropertyDecl body, ModifierGroup modifiers, Optional<Stmnt> stmnt) {

        // The setter's single parameter has no modifiers, is named "value" and has the property's
        // declared type. In an instance setter it occupies local slot 1, which the implicit
        // setters load.
        FormalParameter formalParameter = FormalParameter._FormalParameter(Collections.emptyList(), body.type, Identifier._Identifier(Loc._SyntheticLoc(), PARAM_NAME));

        // Some carries the set block written in source; None means an auto-implemented setter that
        // stores straight into the backing field.
        Statement setter = stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return explicitAccessor(definingNode, x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                // Trigger units read and write their fields through the trigger instance, so they
                // need a different emitter from ordinary classes.
                return implicitAccessor(definingNode, definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER ? new DefaultTriggerSetter() : new DefaultSetter());
            }
        });

        // The setter is generated with a void return and one parameter, and is marked as a
        // property accessor.
        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(definingNode.getDefiningType())
                        .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                        .setFormalParameters(Collections.singletonList(formalParameter))
                        .setReturnType(TypeInfos.VOID)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED)
                        .setPropertyAccessor(),
                setter);
    }



    public static Method createGetter(final Property definingNode, PropertyDecl body, ModifierGroup modifiers, Optional<Stmnt> stmnt) {

        // Same choice as in the setter: a source get block is wrapped, and a missing one yields a
        // direct field read.
        Statement getter = stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return explicitAccessor(definingNode, x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                return implicitAccessor(definingNode, definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER ? new DefaultTriggerGetter() : new DefaultGetter());
            }
        });

        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(definingNode.getDefiningType())
                        .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                        .setReturnType(Optional._Some(body.type))
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED)
                        .setPropertyAccessor(),
                getter);
    }


    /**
     * Wraps an AccessorEmitter as a statement with no child nodes, so traversal visits nothing.
     * Its location is the property's own.
     */
    private static Statement implicitAccessor(final Property definingNode, final AccessorEmitter accessor) {
        return new Statement(definingNode) {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public Loc getLoc() {
                return definingNode.getLoc();
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                // Marked returnable because every AccessorEmitter ends its code with RETURN or
                // ARETURN.
                setReturnable(true);
            }

            @Override
            public void emit(Emitter emitter) {
                accessor.emit(emitter, definingNode.getFieldInfo(), definingNode.getLoc());
            }
        };
    }

    /**
     * Converts the parsed body into a semantic node once, when the accessor is created. Traversal
     * and validation pass through to that node.
     */
    private static Statement explicitAccessor(final Property definingNode, Stmnt stmnt) {
        final Statement statement = AstNodeFactory.create(definingNode, stmnt);
        return new Statement(definingNode) {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                statement.traverse(visitor, scope);
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(statement.isReturnable());
                statement.validate(symbols, scope);
            }

            @Override
            public void emit(Emitter emitter) {
                // The body is emitted inside SystemModeEmit for the type currently being emitted,
                // rather than emitting the statement directly.
                SystemModeEmit.builder()
                        .setBody(statement)
                        .setType(emitter.getType())
                        .build()
                        .emit(emitter);
            }

            @Override
            public Loc getLoc() {
                return statement.getLoc();

            }
        };
    }

    /**
     * Auto-implemented setter for classes. For an instance field it stores local slot 1 into the
     * field of slot 0 (this). For a static field it stores slot 0 with PUTSTATIC, which holds the
     * value only when the setter itself is static.
     */
    private static class DefaultSetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {

            // For a final field, the field's current value is loaded first and passed to
            // SystemMethods.checkFinal before the new value is stored.
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL)) {
                if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, fieldInfo);
                } else {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                }
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }


            // Slot 0 is loaded in both branches. For an instance field it is the receiver for
            // PUTFIELD; for a static field it is the value PUTSTATIC consumes.
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            if (!fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitVar(loc, Opcodes.ALOAD, 1);
                emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);
            } else {
                emitter.emitField(loc, Opcodes.PUTSTATIC, fieldInfo);
            }
            emitter.emit(loc, Opcodes.RETURN);
        }
    }

    /**
     * Trigger setter: the field's owner always comes from getTriggerInstance, so the store is
     * always PUTFIELD and static is never consulted.
     */
    private static class DefaultTriggerSetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL)) {
                emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            emitter.emitVar(loc, Opcodes.ALOAD, 1);
            emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);
            emitter.emit(loc, Opcodes.RETURN);
        }
    }

    private static class DefaultTriggerGetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // Reads the field from the trigger instance, never from a static.
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
            emitter.emit(loc, Opcodes.ARETURN);
        }
    }

    private static class DefaultGetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // Static fields are read with GETSTATIC and no receiver; instance fields load this
            // from slot 0 first. ARETURN returns the value as a reference in both cases.
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(loc, Opcodes.GETSTATIC, fieldInfo);
            } else {
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
            }
            emitter.emit(loc, Opcodes.ARETURN);
        }
    }

    /**
     * Strategy for the body of an implicit accessor. It receives the backing field's info and the
     * property location to attach to the emitted instructions.
     */
    private interface AccessorEmitter {
        void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc);
    }
}

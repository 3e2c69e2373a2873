/*
 * Holds the state of bytecode generation and funnels every instruction through one ASM generator,
 * the one belonging to the method on top of the method stack. Before most instructions it flushes
 * a deferred box or unbox and records the source line, which also updates the current type's sets
 * of known and suppressed coverage lines. Boxing and unboxing are recorded as pending rather than
 * emitted at once, so a box followed by a matching unbox cancels out with no bytecode. Separate
 * stacks track nested types, methods, loops and try/catch/finally blocks, and assertEmpty checks
 * that they were all popped.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import org.objectweb.asm.Label;

public class Emitter {
    private final TryCatchFinallyStack tryCatchFinallyStack = new TryCatchFinallyStack(this);
    private final LoopStack loopStack = new LoopStack(this);
    private final TypeStack typeStack = new TypeStack();
    private final MethodStack methodStack = new MethodStack();
    private final AnnotationVisitor annotationVisitor = new AnnotationVisitor();
    private final ProxyMethodTable proxyMethodTable = new ProxyMethodTable(this);
    private boolean emitRawProperty = false;

    // Used to visit nodes during code emission
    private VariableVisitor<?> variableVisitor;

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }

    public TypeStack getTypeStack() {
        return typeStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    public AnnotationVisitor getAnnotationVisitor() {
        return annotationVisitor;
    }

    /**
     * Runs only when assertions are enabled; the proxy table and the variable visitor are not
     * checked.
     */
    public void assertEmpty() {
        assert (tryCatchFinallyStack.isEmpty());
        assert (loopStack.isEmpty());
        assert (typeStack.isEmpty());
        assert (methodStack.isEmpty());
    }

    public boolean emitRawProperty() {
        return emitRawProperty;
    }

    public void setEmitRawProperty(boolean emitRawProperty) {
        this.emitRawProperty = emitRawProperty;
    }

    /**
     * Called by each instruction-writing method before it writes. A real location labels the next
     * instruction with its line and updates the coverage bookkeeping, while a synthetic one only
     * flushes pending conversions.
     */
    private void emitLineNumber(final Loc loc) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                // Emit any pending box or unbox before marking the line.
                emitPending();

                // The new label marks where the instructions of this line begin.
                Label label = new Label();
                emit(label);
                methodStack.peek().getGeneratorAdapter().visitLineNumber(x.line, label);
                // Bookkeeping for the line number:
                // a line first seen in a method that suppresses code locations is suppressed,
                // while a visit from any other method clears the suppression.
                TypeStack.TypeContext typeContext = typeStack.peek();
                MethodStack.MethodContext methodContext = methodStack.peek();
                boolean added = typeContext.setKnownCodeLocations(x.line);
                if (methodContext.shouldSuppressCodeLocations()) {
                    if (added) {
                        typeContext.addSuppressedCodeLocation(x.line);
                    }
                } else {
                    typeContext.removeSuppressedCodeLocation(x.line);
                }
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                // Emit any pending box or unbox before continuing on with the synthetic loc.
                emitPending();
            }
        });
    }

    /**
     * At most one of box and unbox can be pending, because each cancels the other. The pending
     * value is cleared before emitting, because emitBox and emitUnbox go through emit, which calls
     * emitLineNumber and would reach this method again.
     */
    private void emitPending() {
        MethodStack.MethodContext method = methodStack.peek();

        if (method.getPendingBox() != null) {
            assert (method.getPendingUnbox() == null);
            TypeInfo temp = method.getPendingBox();
            method.setPendingBox(null);
            emitBox(temp);

        } else if (method.getPendingUnbox() != null) {
            TypeInfo temp = method.getPendingUnbox();
            method.setPendingUnbox(null);
            emitUnbox(temp);
        }
    }

    /**
     * Mark a type as "unboxed". A pending box of the same type cancels out,
     * otherwise the unbox is emitted later, before the next instruction.
     *
     * @param type The target unboxed type
     */
    public void unbox(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();

        // If there is already a matching pending box, it cancels out,
        // otherwise, update the pending unbox.
        if (method.getPendingBox() != null) {
            // The pending box and this unbox cancel, so box(INTEGER) followed by unbox(INTEGER)
            // emits neither valueOf nor intValue.
            assert (method.getPendingBox() == type);
            method.setPendingBox(null);
        } else {
            // With nothing pending, a second unbox replaces the first rather than stacking on it.
            method.setPendingUnbox(type);
        }
    }

    /**
     * Mark a type as "boxed", which tells the emitter that the following type needs to be boxed
     *
     * @param type The target boxed type
     */
    public void box(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();

        // If there is already a matching pending unbox, it cancels out,
        // otherwise, update the pending box.
        if (method.getPendingUnbox() != null) {
            assert (method.getPendingUnbox() == type);
            method.setPendingUnbox(null);
        } else {
            method.setPendingBox(type);
        }
    }

    /**
     * @param loc               The location of the statement executing
     * @param zeroStatements    Whether the line number is pushed as is (true) or negated (false)
     * @param trackCodeCoverage Whether the emitted instructions carry the real loc or a synthetic loc
     */
    public void emitStatementExecuted(final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                final int value = zeroStatements ? x.line : -x.line;
                // Without coverage tracking, the push and the call carry a synthetic loc, so they
                // add no line-number entry and no coverage bookkeeping.
                final Loc nextLoc = trackCodeCoverage ? loc : Loc._SyntheticLoc();
                push(nextLoc, value);
                box(TypeInfos.INTEGER);
                emit(nextLoc, SystemMethods.statementExecuted());
            }
            
            @Override
            public void _case(Loc.SyntheticLoc x) {
                // Don't emit anything for synthetic locations.
            }
        });
    }


    /**
     * @param loc The location of the statement
     * @param typeName The name of the enclosing type
     */
    public void emitAdditionalCodeLocation(Loc loc, final String typeName) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                // The line is recorded first, so it counts as known and can no longer be
                // suppressed; then the type name and the boxed line are passed to the runtime
                // call.
                typeStack.peek().addAdditionalCodeLocation(x.line);
                push(Loc._SyntheticLoc(), typeName);
                push(Loc._SyntheticLoc(), x.line);
                box(TypeInfos.INTEGER);
                emit(Loc._SyntheticLoc(), SystemMethods.additionalCodeLocationCovered());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                // Don't emit anything for synthetic locations.
            }
        });


    }

    /**
     * Each helper below follows the same pattern: mark the line, which also flushes any pending
     * conversion, then write one instruction to the current method's generator.
     */
    public void emitField(Loc loc, int opcode, String className, String variableName, String emitType) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, className, variableName, emitType);
    }

    public void emitField(Loc loc, int opcode, FieldInfo variable) {
        // Takes the owner, name and descriptor from the field's symbol.
        emitField(loc, opcode, variable.getDefiningType().getByteCodeName(), variable.getByteCodeName(),
                variable.getEmitType().getTypeSignature());
    }

    public void emitVar(Loc loc, int opcode, int variableIndice) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, variableIndice);
    }

    public void emitJump(Loc loc, int opcode, Label label) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, label);
    }

    public void emitType(Loc loc, int opcode, TypeInfo emitType) {
        emitType(loc, opcode, emitType.getByteCodeName());
    }

    public void emitType(Loc loc, int opcode, String emitType) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, emitType);
    }

    public void emitIinc(Loc loc, int variableIndice, int amount) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().iinc(variableIndice, amount);
    }

    public void emit(Loc loc, int opcode) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
    }

    public void emit(Loc loc, AsmMethod method) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitMethodInsn(method.opcode, method.definingType, method.function,
                method.signature.getValue(), method.definerInterface);
    }

    public void emit(Label label) {
        // Flushes pending conversions first, so they land before the label rather than after it,
        // where a jump to the label would skip them.
        emitPending();
        methodStack.peek().getGeneratorAdapter().visitLabel(label);
    }

    public void push(Loc loc, String value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, long value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, double value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, boolean value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    private void emitUnbox(TypeInfo pendingUnbox) {
        // Any other basic type emits nothing.
        switch (pendingUnbox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.longValue());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.doubleValue());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                break;

            default:
                break;
        }
    }

    public void emitBox(TypeInfo pendingBox) {
        switch (pendingBox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.valueOf());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.valueOf());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.valueOf());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.valueOf());
                break;

            default:
                break;
        }
    }


    public void emitCatchBlock(Label tryStart, Label tryEnd, Label handlerStart, TypeInfo catchType) {
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart,
                catchType.getByteCodeName());
    }

    public void emitFinallyBlock(Label tryStart, Label tryEnd, Label handlerStart) {
        // pass null for catch type to emit a finally block
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart, null);
    }

    public void emitLocalVariable(String name, TypeInfo type, int index) {
        // A null name records nothing; otherwise the variable gets a scope whose start and end are
        // the same label, placed at the current position.
        if (name != null) {

            Label label = new Label();
            emit(label);
            methodStack.peek().getGeneratorAdapter().visitLocalVariable(name, type.getTypeSignature(), null, label,
                    label, index);
        }
    }


    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    public Version getVersion() {
        // Both this and getType read the most recently pushed type context, so a type must have
        // been pushed first.
        return getTypeStack().peek().getType().getVersion();
    }

    public TypeInfo getType() {
        return getTypeStack().peek().getType().getType();
    }

    public VariableVisitor<?> getVariableVisitor() {
        return variableVisitor;
    }

    /**
     * Installs a visitor only when none is set and reports whether it did. For example, setting A
     * returns true, then setting B returns false and A stays; passing null clears whatever is set
     * and returns false.
     */
    public boolean setVariableVisitor(VariableVisitor variableVisitor) {
        if (variableVisitor == null) {
            this.variableVisitor = null;
            return false;
        } else if (this.variableVisitor == null) {
            this.variableVisitor = variableVisitor;
            return true;
        }

        return false;
    }
}

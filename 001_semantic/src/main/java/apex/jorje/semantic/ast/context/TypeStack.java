/*
 * Keeps a stack of types being emitted, with the most recently pushed on top; each type has its
 * ASM class writer and three per-line bitsets for code coverage. Building a context starts the
 * class in its writer at once, and popping it finishes the class, so every push needs a matching
 * pop. Lines are tracked as known (emitted at all), additional (reported explicitly to the
 * runtime) and suppressed (kept out of coverage). An additional line is never suppressed, and the
 * two add methods enforce this whichever is called first.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.collect.Queues;

import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class TypeStack {
    private final Deque<TypeContext> quack = Queues.newArrayDeque();

    public void push(TypeContext clazz) {
        quack.push(clazz);
    }

    public void pop() {
        // visitEnd finishes the class in its writer, so nothing more can be added to that class
        // after the pop.
        TypeContext clazz = quack.pop();
        clazz.classWriter.visitEnd();
    }

    public TypeContext peek() {
        // Returns null on an empty stack rather than throwing.
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class TypeContext {
        private final TypeInfo type;
        private final Loc loc;
        private final ClassWriter classWriter;
        private final BitSet additionalCodeLocations;
        private final BitSet suppressedCodeLocations;
        private final BitSet knownCodeLocations;

        private TypeContext(Builder builder) {
            this.type = builder.type;
            this.loc = type.getModifiers().getLoc();
            this.classWriter = builder.classWriter;
            // Declares the class header with the type's modifiers plus ACC_SUPER, its erased
            // superclass and its directly implemented interfaces, and no generic signature.
            this.classWriter.visit(196653, type.getModifiers().getJavaModifiers() | Opcodes.ACC_SUPER,
                    type.getByteCodeName(), null,
                    TypeNameUtil.erasedByteCodeName(type.parents().superType()),
                    TypeNameUtil.erasedByteCodeNames(type.parents().immediateInterfaces()));
            knownCodeLocations = new BitSet();
            additionalCodeLocations = new BitSet();
            suppressedCodeLocations = new BitSet();
        }

        public static Builder builder() {
            return new Builder();
        }

        public CodeUnitDetails getType() {
            return type.getCodeUnitDetails();
        }

        public Loc getLoc() {
            return loc;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        public void addAdditionalCodeLocation(int line) {
            // Always signal that this is now an additional code location.
            suppressedCodeLocations.clear(line);
            knownCodeLocations.set(line);
            additionalCodeLocations.set(line);
        }

        /**
         * Signal that this line number should not be accounted for in code coverage.
         * Additional code locations are never suppressed.
         *
         * @param line The line in the file
         */
        public void addSuppressedCodeLocation(int line) {
            if (additionalCodeLocations.get(line)) {
                return;
            }
            suppressedCodeLocations.set(line);
        }

        public void removeSuppressedCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
        }

        public BitSet getAdditionalCodeLocations() {
            return additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        public BitSet getKnownCodeLocations() {
            return knownCodeLocations;
        }

        /**
         * Mark that a location has been previously seen, and if it hasn't been returns true, otherwise false
         *
         * @param line Line number of location to set to true
         */
        public boolean setKnownCodeLocations(int line) {
            // Returns true only on the first call for a line: the first call with 5 returns true
            // and every later one returns false. emitLineNumber uses this to decide whether a
            // suppressing method may suppress the line.
            boolean oldValue = knownCodeLocations.get(line);
            knownCodeLocations.set(line);
            return !oldValue;
        }


        public static class Builder {
            private TypeInfo type;
            private ClassWriter classWriter;

            private Builder() {}

            public TypeContext build() {
                // A writer supplied through the builder is used as is; otherwise a new one is
                // created.
                classWriter = classWriter == null ? new ClassWriter(1) : classWriter;
                return new TypeContext(this);
            }

            public Builder setClassWriter(ClassWriter classWriter) {
                this.classWriter = classWriter;
                return this;
            }

            /**
             * Must be set before build, because the constructor reads the type's modifiers, names
             * and parents.
             */
            public Builder setType(TypeInfo type) {
                this.type = type;
                return this;
            }
        }
    }
}

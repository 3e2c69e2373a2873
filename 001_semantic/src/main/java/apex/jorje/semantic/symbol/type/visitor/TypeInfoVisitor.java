/*
 * Double-dispatch callback over the concrete type-info kinds, with one visit overload per kind,
 * each returning a caller-chosen result. The nested Default base routes every overload to one
 * fallback, so a subclass overrides only the kinds it treats specially and gets the fallback for
 * the rest.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

public interface TypeInfoVisitor<T> {
    T visit(StandardTypeInfo type);

    T visit(ScalarTypeInfo type);

    T visit(ModifierOrAnnotationTypeInfo type);

    T visit(GenericTypeInfo type);

    T visit(InternalTypeInfo type);

    T visit(ArgumentTypeInfo type);

    T visit(JavaTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(VfComponentTypeInfo type);

    T visit(FlowInterviewTypeInfo type);

    /**
     * Default is abstract, so if a visit overload is added to the interface without a matching one
     * here, each concrete subclass must implement that overload itself.
     */
    abstract class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Fallback for every kind a subclass does not override. The argument arrives typed only as
         * TypeInfo, so handling that needs the specific kind belongs in its own visit override.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ScalarTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo modifier) {
            return _default(modifier);
        }

        @Override
        public T visit(GenericTypeInfo genericType) {
            return _default(genericType);
        }

        @Override
        public T visit(InternalTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ArgumentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(JavaTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(VfComponentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(FlowInterviewTypeInfo type) {
            return _default(type);
        }
    }
}

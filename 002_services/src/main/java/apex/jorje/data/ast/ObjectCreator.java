/*
 * Models the eight forms an object-creation expression can take as nested final subclasses,
 * dispatched through match and a MatchBlock with one overload per form. The list, set and map
 * forms come in pairs. Each has an Init form with one optional expression and a Literal form whose
 * GroupedList holds elements or key-value pairs. The remaining two forms take a single TypeRef
 * instead of a types list: NameValueCreator with named assignments, NormalObjectCreator with plain
 * expression arguments.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * What follows {@code new}; {@code types} are the type arguments of a collection.
 */
public abstract class ObjectCreator {

    /**
     * Private, so only these eight nested classes can extend it, which keeps MatchBlock
     * exhaustive.
     */
    private ObjectCreator() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(ListInitCreator x);

        R _case(ListLiteralCreator x);

        R _case(SetInitCreator x);

        R _case(SetLiteralCreator x);

        R _case(MapInitCreator x);

        R _case(MapLiteralCreator x);

        R _case(NameValueCreator x);

        R _case(NormalObjectCreator x);
    }

    /**
     * Init form: types holds the type arguments and expr the single optional argument; no element
     * values are listed.
     */
    public static final class ListInitCreator extends ObjectCreator {

        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public ListInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Literal form: values keeps the bracket location and, as GroupedList allows, may contain null
     * entries after error recovery. Code walking the elements should check each one.
     */
    public static final class ListLiteralCreator extends ObjectCreator {

        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        public ListLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
            this.types = types;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Same field shapes as ListInitCreator. Only the class tells a set from a list, so match is
     * the way to learn which collection is built.
     */
    public static final class SetInitCreator extends ObjectCreator {

        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public SetInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SetLiteralCreator extends ObjectCreator {

        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        public SetLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
            this.types = types;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Map Init form, shaped like the list and set Init forms; only its MatchBlock case differs.
     */
    public static final class MapInitCreator extends ObjectCreator {

        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public MapInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MapLiteralCreator extends ObjectCreator {

        public final List<TypeRef> types;
        /**
         * Each pair is a MapLiteralKeyValue with its own key and value Expr. The list is grouped
         * so the bracket location survives.
         */
        public final GroupedList<MapLiteralKeyValue> pairs;

        public MapLiteralCreator(List<TypeRef> types, GroupedList<MapLiteralKeyValue> pairs) {
            this.types = types;
            this.pairs = pairs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NameValueCreator extends ObjectCreator {

        /**
         * A single TypeRef rather than a types list, since this form names one object type instead
         * of collection type arguments.
         */
        public final TypeRef type;
        public final GroupedList<NameValueParameter> keyValues;

        public NameValueCreator(TypeRef type, GroupedList<NameValueParameter> keyValues) {
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NormalObjectCreator extends ObjectCreator {

        public final TypeRef type;
        /**
         * Unnamed expressions in written order, unlike the named Name = value entries of
         * NameValueCreator. As with any GroupedList, entries may be null after error recovery.
         */
        public final GroupedList<Expr> inputParameters;

        public NormalObjectCreator(TypeRef type, GroupedList<Expr> inputParameters) {
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}

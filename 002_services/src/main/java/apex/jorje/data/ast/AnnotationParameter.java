/*
 * Models an annotation parameter as one of two final kinds, with a private constructor so no other
 * kind can exist. Callers tell them apart only through match, which calls the case for the kind at
 * hand. Both kinds keep their location and print all their fields through toString for debugging.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import com.google.common.base.MoreObjects;

/**
 * A parameter of an annotation: a bare string or a {@code key=value} pair.
 */
public abstract class AnnotationParameter {

    private AnnotationParameter() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(AnnotationString x);

        R _case(AnnotationKeyValue x);
    }

    public static final class AnnotationString extends AnnotationParameter {

        public final Loc loc;
        public final String value;

        /**
         * Stores the text as given; no check is made on the location or the value.
         */
        public AnnotationString(Loc loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("value", value)
                    .toString();
        }
    }

    /**
     * The key is an identifier and the value one of the AnnotationValue kinds;
     * JadtFactory.annotationKeyValues builds these with synthetic locations and string values.
     */
    public static final class AnnotationKeyValue extends AnnotationParameter {

        public final Loc loc;
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Loc loc, Identifier key, AnnotationValue value) {
            this.loc = loc;
            this.key = key;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        /**
         * Lists the location, the key and the value, with each printed through its own toString.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("key", key)
                    .add("value", value)
                    .toString();
        }
    }
}

/*
 * Marks where a syntax node sits: either a real span of the source text or one shared synthetic
 * position. The private constructor limits subclasses to the two nested kinds. Callers branch with
 * match, which returns a value, or with _switch, which returns nothing; each kind calls the block
 * overload for its own class. A new kind would therefore need a new case in both block interfaces.
 */
package apex.jorje.data;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * A position in the source text: a real span (character offsets, 1-based line and column of its start)
 * or a synthetic position for nodes the compiler makes up.
 */
public abstract class Loc {

    /**
     * One shared instance handed out by _SyntheticLoc; locations made through the public
     * constructor still compare equal to it.
     */
    private static final Loc SYNTHETIC_LOC_INSTANCE = new SyntheticLoc();

    private Loc() {
    }

    public static Loc _SyntheticLoc() {
        return SYNTHETIC_LOC_INSTANCE;
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(RealLoc x);

        R _case(SyntheticLoc x);
    }

    public interface SwitchBlock {
        void _case(RealLoc x);

        void _case(SyntheticLoc x);
    }

    public static final class RealLoc extends Loc {

        public final int startIndex;
        public final int endIndex;
        public final int line;
        public final int column;

        /**
         * Values are stored as given, with no check that the end comes after the start or that
         * line and column are positive.
         */
        public RealLoc(int startIndex, int endIndex, int line, int column) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.line = line;
            this.column = column;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof RealLoc)) {
                return false;
            }
            RealLoc that = (RealLoc) o;
            // Equal only when all four fields match; hashCode uses the same four fields, so equal
            // locations hash alike.
            return startIndex == that.startIndex
                    && endIndex == that.endIndex
                    && line == that.line
                    && column == that.column;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(startIndex, endIndex, line, column);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("startIndex", startIndex)
                    .add("endIndex", endIndex)
                    .add("line", line)
                    .add("column", column)
                    .toString();
        }
    }

    public static final class SyntheticLoc extends Loc {

        public SyntheticLoc() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }

        @Override
        public boolean equals(Object o) {
            // Any two synthetic locations are equal, whichever instance they are.
            return o instanceof SyntheticLoc;
        }

        @Override
        public int hashCode() {
            // Constant hash taken from the class name, so it agrees with equals for every
            // synthetic location.
            return SyntheticLoc.class.getName().hashCode();
        }

        @Override
        public String toString() {
            return "SyntheticLoc";
        }
    }
}

/*
 * Has two variants: StructuredVersion carries two numbers and RequestVersion carries nothing.
 * Callers tell them apart through match, which calls back the MatchBlock case for the variant's
 * class.
 */
package apex.jorje.data.ast;

/**
 * The version in {@code Package.Version.<major>.<minor>} or {@code Package.Version.Request}.
 */
public abstract class VersionRef {

    private VersionRef() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(StructuredVersion x);

        R _case(RequestVersion x);
    }

    public static final class StructuredVersion extends VersionRef {

        /**
         * Both ints are stored as given with no range check, so zero or negative values are
         * accepted.
         */
        public final int major;
        public final int minor;

        public StructuredVersion(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class RequestVersion extends VersionRef {

        public RequestVersion() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}

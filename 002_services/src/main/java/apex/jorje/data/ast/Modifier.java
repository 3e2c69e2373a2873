/*
 * Models each modifier keyword and each annotation as one of fifteen nested final subclasses.
 * There are two dispatch forms. match returns a value from the chosen MatchBlock case, while
 * _switch calls a SwitchBlock case for its side effects only. Each subclass implements both by
 * passing this to the block, so overload resolution on the static type picks the right _case.
 * Every subclass records its source Loc; only Annotation carries more, its name and parameter
 * list, and only it overrides toString.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * A modifier keyword or an annotation.
 */
public abstract class Modifier {

    /**
     * Private, so only the nested classes can subclass, which lets both block interfaces list
     * every possible kind.
     */
    private Modifier() {
    }

    /**
     * Use when a result is needed; the block decides R per call, so one modifier list can be read
     * into strings, booleans or other types.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Void counterpart of match. A new subclass needs a case in both interfaces and must implement
     * both methods, or the two forms would cover different kinds.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * An implementer must supply all fifteen overloads. Adding a modifier kind here breaks every
     * implementer at compile time until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(AbstractModifier x);

        R _case(Annotation x);

        R _case(TestMethodModifier x);

        R _case(GlobalModifier x);

        R _case(WebServiceModifier x);

        R _case(PublicModifier x);

        R _case(PrivateModifier x);

        R _case(ProtectedModifier x);

        R _case(WithSharingModifier x);

        R _case(WithoutSharingModifier x);

        R _case(StaticModifier x);

        R _case(TransientModifier x);

        R _case(FinalModifier x);

        R _case(OverrideModifier x);

        R _case(VirtualModifier x);
    }

    /**
     * Same fifteen cases as MatchBlock but returning nothing; keep its members in step with
     * MatchBlock when editing either.
     */
    public interface SwitchBlock {
        void _case(AbstractModifier x);

        void _case(Annotation x);

        void _case(TestMethodModifier x);

        void _case(GlobalModifier x);

        void _case(WebServiceModifier x);

        void _case(PublicModifier x);

        void _case(PrivateModifier x);

        void _case(ProtectedModifier x);

        void _case(WithSharingModifier x);

        void _case(WithoutSharingModifier x);

        void _case(StaticModifier x);

        void _case(TransientModifier x);

        void _case(FinalModifier x);

        void _case(OverrideModifier x);

        void _case(VirtualModifier x);
    }

    public static final class AbstractModifier extends Modifier {

        public final Loc loc;

        public AbstractModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // this has static type AbstractModifier here, so the compiler binds the
            // AbstractModifier overload. This repeated body is how every subclass routes to its
            // own case.
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            // Same routing as match, but into the void SwitchBlock overload for this class.
            switchBlock._case(this);
        }
    }

    /**
     * The only modifier with content beyond a location: the annotation's name and its parameters,
     * both stored as passed to the constructor.
     */
    public static final class Annotation extends Modifier {

        public final Loc loc;
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Loc loc, Identifier name, List<AnnotationParameter> parameters) {
            this.loc = loc;
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }

        /**
         * Guava's toStringHelper gives a form like Annotation{loc=..., name=Identifier{...},
         * parameters=[...]}. The other modifiers here keep Object's default toString, which shows
         * only the class name and hash code.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("loc", loc)
                    .add("name", name)
                    .add("parameters", parameters)
                    .toString();
        }
    }

    /**
     * Like every remaining keyword modifier below, holds only a location. Its kind is carried by
     * the class itself, so two instances differ only in where they appear.
     */
    public static final class TestMethodModifier extends Modifier {

        public final Loc loc;

        public TestMethodModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class GlobalModifier extends Modifier {

        public final Loc loc;

        public GlobalModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class WebServiceModifier extends Modifier {

        public final Loc loc;

        public WebServiceModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PublicModifier extends Modifier {

        public final Loc loc;

        public PublicModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PrivateModifier extends Modifier {

        public final Loc loc;

        public PrivateModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class ProtectedModifier extends Modifier {

        public final Loc loc;

        public ProtectedModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Sharing and without-sharing are two distinct classes rather than one class with a flag, so
     * each gets its own _case in both block interfaces.
     */
    public static final class WithSharingModifier extends Modifier {

        public final Loc loc;

        public WithSharingModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class WithoutSharingModifier extends Modifier {

        public final Loc loc;

        public WithoutSharingModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Static, transient, final, override and virtual follow the same location-only pattern.
     * Telling them apart needs match, _switch or an instanceof check, since they have no field
     * that names the keyword.
     */
    public static final class StaticModifier extends Modifier {

        public final Loc loc;

        public StaticModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class TransientModifier extends Modifier {

        public final Loc loc;

        public TransientModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class FinalModifier extends Modifier {

        public final Loc loc;

        public FinalModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class OverrideModifier extends Modifier {

        public final Loc loc;

        public OverrideModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The last of the fifteen kinds; its case is the last overload in both MatchBlock and
     * SwitchBlock.
     */
    public static final class VirtualModifier extends Modifier {

        public final Loc loc;

        public VirtualModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}

/*
 * Models the top-level result of parsing one source unit as six final variants: a trigger, an
 * anonymous block, an enum, class or interface declaration, or an invalid unit that keeps only a
 * Loc. The three declaration variants wrap an EnumDecl, ClassDecl or InterfaceDecl and have static
 * factories. Callers branch with match, using MatchBlockWithDefault when they handle only some
 * kinds.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

/**
 * A parsed unit of source: a type, a trigger, an anonymous block, or one that could not be parsed.
 */
public abstract class CompilationUnit {

    /**
     * Private, so the six nested classes are the only subclasses and a MatchBlock handles every
     * unit.
     */
    private CompilationUnit() {
    }

    /**
     * Factories return the base type, so callers can pass the result wherever a CompilationUnit is
     * expected.
     */
    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body);
    }

    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        return new ClassDeclUnit(body);
    }

    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body);
    }

    /**
     * Each variant calls matchBlock._case(this), so the overload for its own class runs and its
     * result is returned.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerDeclUnit x);

        R _case(AnonymousBlockUnit x);

        R _case(EnumDeclUnit x);

        R _case(ClassDeclUnit x);

        R _case(InterfaceDeclUnit x);

        R _case(InvalidDeclUnit x);
    }

    /**
     * Each _case forwards to _default. A visitor that only wants ClassDeclUnit overrides that case
     * and lets trigger, anonymous, enum, interface and invalid units fall to _default.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(AnonymousBlockUnit x) {
            return _default(x);
        }

        @Override
        public R _case(EnumDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(ClassDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InterfaceDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InvalidDeclUnit x) {
            return _default(x);
        }

        protected abstract R _default(CompilationUnit x);
    }

    /**
     * Triggers keep their members directly rather than wrapping a ClassDecl, so code walking class
     * members must handle this case on its own.
     */
    public static final class TriggerDeclUnit extends CompilationUnit {

        public final Loc loc;
        public final Identifier name;
        public final Identifier target;
        public final Optional<TriggerBulk> bulk;
        public final GroupedList<TriggerUsage> usages;
        public final GroupedList<BlockMember> members;

        public TriggerDeclUnit(Loc loc,
                Identifier name,
                Identifier target,
                Optional<TriggerBulk> bulk,
                GroupedList<TriggerUsage> usages,
                GroupedList<BlockMember> members) {
            this.loc = loc;
            this.name = name;
            this.target = target;
            this.bulk = bulk;
            this.usages = usages;
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Unlike in TriggerDeclUnit, the members here are a plain List rather than a GroupedList, and
     * no Loc is stored.
     */
    public static final class AnonymousBlockUnit extends CompilationUnit {

        public final List<BlockMember> members;

        public AnonymousBlockUnit(List<BlockMember> members) {
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class EnumDeclUnit extends CompilationUnit {

        public final EnumDecl body;

        public EnumDeclUnit(EnumDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ClassDeclUnit extends CompilationUnit {

        public final ClassDecl body;

        public ClassDeclUnit(ClassDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {

        public final InterfaceDecl body;

        public InterfaceDeclUnit(InterfaceDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Carries only a Loc and no body, so a visitor has nothing to descend into.
     */
    public static final class InvalidDeclUnit extends CompilationUnit {

        public final Loc loc;

        public InvalidDeclUnit(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}

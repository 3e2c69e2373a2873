/*
 * Models the kinds of member a body can hold as eight final nested subclasses, each wrapping one
 * payload: plain and static statement blocks, fields, methods, properties, and nested class,
 * interface and enum declarations. Callers inspect a member in one of two ways: match with a
 * MatchBlock<R> to compute a value, or _switch with a SwitchBlock for side effects only.
 * SwitchBlockWithDefault lets a visitor override just the cases it cares about and route the rest
 * to one _default method. ClassDecl.members, TriggerDeclUnit.members and
 * AnonymousBlockUnit.members hold these.
 */
package apex.jorje.data.ast;

/**
 * A member of a class, interface, trigger or anonymous block body.
 */
public abstract class BlockMember {

    /**
     * Private so that only the eight nested variants can subclass, which is what lets both visitor
     * interfaces cover every member.
     */
    private BlockMember() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Same dispatch as match but returns nothing; each variant calls switchBlock._case(this), so
     * the overload for its own class runs.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(StmntBlockMember x);

        R _case(StaticStmntBlockMember x);

        R _case(FieldMember x);

        R _case(MethodMember x);

        R _case(PropertyMember x);

        R _case(InnerClassMember x);

        R _case(InnerInterfaceMember x);

        R _case(InnerEnumMember x);
    }

    /**
     * The void counterpart of MatchBlock, for visitors that only act, such as one collecting
     * method declarations into a list.
     */
    public interface SwitchBlock {
        void _case(StmntBlockMember x);

        void _case(StaticStmntBlockMember x);

        void _case(FieldMember x);

        void _case(MethodMember x);

        void _case(PropertyMember x);

        void _case(InnerClassMember x);

        void _case(InnerInterfaceMember x);

        void _case(InnerEnumMember x);
    }

    /**
     * Each _case forwards to _default, so a subclass overrides only the kinds it handles. For
     * example, one overriding only _case(MethodMember) sees methods there and every other member
     * in _default. A new variant needs a new forwarding override here too, or concrete subclasses
     * fail to compile.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(StaticStmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(FieldMember x) {
            _default(x);
        }

        @Override
        public void _case(MethodMember x) {
            _default(x);
        }

        @Override
        public void _case(PropertyMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerClassMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerInterfaceMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerEnumMember x) {
            _default(x);
        }

        /**
         * Receives the member typed as the base class; call match or _switch on it again if its
         * exact kind is needed.
         */
        protected abstract void _default(BlockMember x);
    }

    /**
     * StmntBlockMember and StaticStmntBlockMember both wrap a single Stmnt; only the variant class
     * tells them apart, so keep them distinct when dispatching.
     */
    public static final class StmntBlockMember extends BlockMember {

        public final Stmnt stmnt;

        public StmntBlockMember(Stmnt stmnt) {
            this.stmnt = stmnt;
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

    public static final class StaticStmntBlockMember extends BlockMember {

        public final Stmnt stmnt;

        public StaticStmntBlockMember(Stmnt stmnt) {
            this.stmnt = stmnt;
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

    public static final class FieldMember extends BlockMember {

        public final VariableDecls variableDecls;

        public FieldMember(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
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

    public static final class MethodMember extends BlockMember {

        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            this.methodDecl = methodDecl;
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

    public static final class PropertyMember extends BlockMember {

        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            this.propertyDecl = propertyDecl;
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
     * The three Inner*Member variants call their payload body and wrap a full declaration. An
     * inner ClassDecl carries its own GroupedList<BlockMember>, so members nest recursively.
     */
    public static final class InnerClassMember extends BlockMember {

        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            this.body = body;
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

    public static final class InnerInterfaceMember extends BlockMember {

        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            this.body = body;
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

    public static final class InnerEnumMember extends BlockMember {

        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            this.body = body;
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

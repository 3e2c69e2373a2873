package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;

/**
 * The kind of unit a type is declared as.
 */
public enum UnitType {
    CLASS,
    INTERFACE,
    ENUM,
    TRIGGER,
    ANONYMOUS,
    /**
     * TO_UNIT_TYPE never returns ANNOTATION.
     */
    ANNOTATION;

    /**
     * The unit type of a parsed compilation unit; an invalid unit counts as a class.
     */
    public static final CompilationUnit.MatchBlock<UnitType> TO_UNIT_TYPE = new CompilationUnit.MatchBlockWithDefault<UnitType>() {
        @Override
        public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
            return TRIGGER;
        }

        @Override
        public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
            return ANONYMOUS;
        }

        @Override
        public UnitType _case(CompilationUnit.EnumDeclUnit x) {
            return ENUM;
        }

        @Override
        public UnitType _case(CompilationUnit.ClassDeclUnit x) {
            return CLASS;
        }

        @Override
        public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
            return INTERFACE;
        }

        // Every unit kind without its own case lands here, not only invalid units. A new unit kind
        // needs its own case, or it counts as CLASS.
        @Override
        protected UnitType _default(CompilationUnit x) {
            return CLASS;
        }
    };
}

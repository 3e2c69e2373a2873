package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;

/**
 * Lightweight interface for physical location.
 */
public interface Locatable {

    /**
     * The source position, used to place errors and emitted code.
     */
    Loc getLoc();
}

package apex.jorje.semantic.compiler;

/**
 * The events a trigger runs on. There is no before undelete event.
 */
public enum TriggerUsage {
    /**
     * All before events come first, then the after events; reordering changes the ordinals.
     */
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}

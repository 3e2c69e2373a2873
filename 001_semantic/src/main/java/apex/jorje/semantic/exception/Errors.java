/*
 * Accumulates semantic errors and a separate set of AST nodes marked invalid, which isInvalid
 * queries. Some markInvalid overloads record only an error, one only marks a node, and the rest do
 * both. The addIfError helpers turn a failed or absent Result into errors on a node, and
 * throwIfAny surfaces the first recorded error.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Errors {
    /**
     * Kept in insertion order; duplicates are not filtered, and throwIfAny throws the first entry.
     */
    private final List<CompilationException> errors = new ArrayList<>();
    /**
     * Membership follows AstNode equals and hashCode, so marking the same node twice stores it
     * once.
     */
    private final Set<AstNode> invalidNodes = new HashSet<>();

    /**
     * Resets both the error list and the invalid-node set, so the instance can be reused.
     */
    public void clear() {
        errors.clear();
        invalidNodes.clear();
    }

    /**
     * Adds the errors without marking any node invalid.
     */
    public void addAll(Collection<? extends CompilationException> errors) {
        this.errors.addAll(errors);
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this object's state.
     */
    public List<CompilationException> get() {
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    /**
     * Records an error at a synthetic location
     */
    public void markInvalid(String label) {
        markInvalid(Loc._SyntheticLoc(), label);
    }

    /**
     * Records an error at loc but marks no node invalid.
     */
    public void markInvalid(Loc loc, String label) {
        errors.add(new SemanticException(loc, label));
    }

    /**
     * Marks the node as invalid
     */
    public void markInvalid(AstNode node) {
        // Adds no error, so isEmpty can still be true while isInvalid returns true for this node.
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String label) {
        errors.add(new SemanticException(node.getLoc(), label));
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, List<String> labels) {
        markInvalid(node, node.getLoc(), labels);
    }

    public void markInvalid(AstNode node, Loc loc, String label) {
        markInvalid(node, loc, Arrays.asList(label));
    }

    /**
     * Builds one SemanticException per label, all at loc. An empty label list adds nothing and
     * leaves the node unmarked, because the next overload returns early.
     */
    public void markInvalid(AstNode node, Loc loc, List<String> labels) {
        ImmutableList.Builder<SemanticException> errors = ImmutableList.builder();
        for (String label : labels) {
            errors.add(new SemanticException(loc, label));
        }
        markInvalid(node, errors.build());
    }

    public void markInvalid(AstNode node, Collection<? extends CompilationException> errors) {
        // A node is marked invalid only when at least one error comes with it.
        if (errors.isEmpty()) {
            return;
        }
        this.errors.addAll(errors);
        invalidNodes.add(node);
    }

    public boolean addIfError(AstNode node, Result<?> result) {
        return addIfError(node, node.getLoc(), result);
    }

    /**
     * On error, the result's error becomes errors at loc and the node is marked. Returns whether
     * anything was recorded; an absent result without an error returns false here.
     */
    public boolean addIfError(AstNode node, Loc loc, Result<?> result) {
        if (result.hasError()) {
            markInvalid(node, loc, result.getError());
            return true;
        }
        return false;
    }

    public boolean addIfError(AstNode node, Result<?> result, I18nSupplier absentMessageSupplier) {
        return addIfError(node, node.getLoc(), result, absentMessageSupplier);
    }

    /**
     * Checks the error before absence, so a failed result reports its own message. Example: an
     * absent result with no error records absentMessageSupplier.get() at loc and returns true.
     */
    private boolean addIfError(AstNode node, Loc loc, Result<?> result, I18nSupplier absentMessageSupplier) {
        if (result.hasError()) {
            markInvalid(node, loc, result.getError());
            return true;
        }

        if (result.absent()) {
            markInvalid(node, loc, absentMessageSupplier.get());
            return true;
        }

        return false;
    }

    public void throwIfAny() {
        if (!isEmpty()) {
            // Throws only the first recorded error; the rest stay in the list.
            throw errors.get(0);
        }
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode... additionalNodes) {
        // True if any node in the collection, or any of the extra nodes, is invalid.
        return isInvalid(nodes) || isInvalid(additionalNodes);
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode... nodes) {
        return isInvalid(Arrays.asList(nodes));
    }

    /**
     * Stops at the first invalid node; an empty collection yields false.
     */
    public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
        for (AstNode node : nodes) {
            if (invalidNodes.contains(node)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Scope for an extra pass that carries only the caller-supplied Errors collector, exposed through
 * getErrors.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

public class AdditionalPassScope extends Scope {
  private final Errors errors;

  public AdditionalPassScope(Errors errors) {
    this.errors = errors;
  }

  public Errors getErrors() {
    return errors;
  }
}

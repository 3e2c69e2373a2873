/*
 * Holds one type's super type, its direct interfaces, and a flattened set of every interface it
 * inherits. A table starts unresolved with empty sets, and resolve fills it once the parents' own
 * tables are resolved. The getters assert resolved, so reading before resolve fails when
 * assertions are enabled.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class ParentTableImpl implements ParentTable {
  private TypeInfo superType;
  private Set<TypeInfo> immediateInterfaces;
  private Set<TypeInfo> allInterfaces;
  /**
   * Set to true only by resolve or emptyTable. The getters rely on it only through assertions.
   */
  private boolean resolved = false;
  private boolean checkSuperVisibility;

  public ParentTableImpl() {
    this.immediateInterfaces = Collections.emptySet();
    this.allInterfaces = Collections.emptySet();
  }

  /**
   * A resolved table with a null super type and empty interface sets. ParentTable.EMPTY uses it
   * for types that have no parents.
   */
  public static ParentTable emptyTable() {
    ParentTableImpl parentTable = new ParentTableImpl();
    parentTable.superType = null;
    parentTable.resolved = true;
    return parentTable;
  }

  @Override
  public TypeInfo superType() {
    assert resolved : "can't get super type as parent table has not been resolved";

    return superType;
  }

  @Override
  public Set<TypeInfo> immediateInterfaces() {
    assert resolved : "can't get immediate interfaces as parent table has not been resolved";

    return immediateInterfaces;
  }

  @Override
  public Set<TypeInfo> allInterfaces() {
    assert resolved : "can't get all interfaces as parent table has not been resolved";

    return allInterfaces;
  }

    @Override
    public void resolve(TypeInfo superType, Set<TypeInfo> immediateInterfaces, boolean checkSuperVisibility) {
        // The parents must already be resolved, because allInterfaces is built by reading each
        // interface's own table.
        assert superType == null || superType.parents().isResolved() : "superType hasn't been resolved";

        this.superType = superType;
        this.immediateInterfaces = immediateInterfaces;
        this.checkSuperVisibility = checkSuperVisibility;

        // Inherited interfaces are added before direct ones, and the ImmutableSet drops repeats
        // while keeping first-insertion order. Example: direct {B}, where B extends A, gives
        // allInterfaces [A, B].
        ImmutableSet.Builder<TypeInfo> builder = ImmutableSet.builder();
        for (TypeInfo interfaceType : immediateInterfaces) {
            assert (interfaceType.parents().isResolved()) : "interfaceType hasn't been resolved";
            Set<TypeInfo> inheritedInterfaces = interfaceType.parents().allInterfaces();
            builder.addAll(inheritedInterfaces);
        }
        builder.addAll(immediateInterfaces);

        this.allInterfaces = builder.build();
        this.resolved = true;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public boolean checkSuperVisibility() {
        return checkSuperVisibility;
    }
}

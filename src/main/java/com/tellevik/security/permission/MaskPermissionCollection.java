package com.tellevik.security.permission;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The default permission collection. It would be better to provide an indexed
 * linked list permission collection. But this should satisfy most common cases.
 * 
 * Allows grouping of individual MaskPermission objects for later access as a
 * single collection. The permissions in the collection must be able to be
 * combined with a logical OR to represent the dynamic permission of the
 * collection.
 * 
 */
final class MaskPermissionCollection extends PermissionCollection implements
    Serializable {

  private static final long serialVersionUID = 1L;
  private Vector permissions; // keep insert order
  private Class permissionClass;

  /**
   * Only instances of permissionClass or its subclasses may be added.
   */
  public MaskPermissionCollection(Class permissionClass) {
    this.permissionClass = permissionClass;
    this.permissions = new Vector();
  }

  public void add(Permission permission) {
    if (!permissionClass.isInstance(permission))
      throw new IllegalArgumentException("invalid permission: " + permission);

    if (isReadOnly())
      throw new SecurityException(
          "attempt to add a Permission to a readonly PermissionCollection");

    // contains uses equals, so a permission equal by name and mask is stored once.
    if (!permissions.contains(permission))
      permissions.addElement(permission);
  }

  /**
   * ORs the masks of entries whose name check passes for the request, and returns true once they
   * cover every desired bit. A request with mask 0 never matches, because no entry shares a bit
   * with it.
   */
  public boolean implies(Permission permission) {
    if (!permissionClass.isInstance(permission))
      return false;

    MaskPermission mp = (MaskPermission) permission;
    int desired = mp.getMasks();
    int effective = MaskPermission.MaskUtils.NONE;
    int needed = desired;

    MaskPermission x;

    Enumeration e = permissions.elements();
    while (e.hasMoreElements()) {
      x = (MaskPermission) e.nextElement();
      // Skips entries that add none of the bits still needed.
      if ((needed & x.getMasks()) != MaskPermission.MaskUtils.NONE
          && x.impliesIgnoreMasks(mp)) {
        // if the effective mask (or up level mask) can fit the current
        // request.
        if (((effective |= x.getMasks()) & desired) == desired)
          return true;
        // the "need" mask can be reduced to the difference of the desired
        // mask and effective mask.
        needed = (desired ^ effective);
      }
    }
    return false;
  }

  public Enumeration elements() {
    return permissions.elements();
  }
}

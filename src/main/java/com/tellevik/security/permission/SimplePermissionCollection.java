/*
 * Stores permissions of one class in insertion order and answers implies by asking each stored
 * permission in turn, so a request is granted when any single entry implies it.
 */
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
 */
final class SimplePermissionCollection extends PermissionCollection implements
    Serializable {

  private static final long serialVersionUID = 1L;
  private Vector permissions; // keep insert order
  /**
   * Fixed at construction; add rejects, and implies refuses, any permission that is not an
   * instance of it.
   */
  private Class permissionClass;

  public SimplePermissionCollection(Class permissionClass) {
    this.permissionClass = permissionClass;
    this.permissions = new Vector();
  }

  public void add(Permission permission) {
    if (!permissionClass.isInstance(permission))
      throw new IllegalArgumentException("invalid permission: " + permission);

    if (isReadOnly())
      throw new SecurityException(
          "attempt to add a Permission to a readonly PermissionCollection");

    // contains uses equals, so a permission equal to one already held is silently dropped.
    if (!permissions.contains(permission))
      permissions.addElement(permission);
  }

  public boolean implies(Permission permission) {
    if (!permissionClass.isInstance(permission))
      return false;

    SimplePermission sp = (SimplePermission) permission;

    SimplePermission x;

    Enumeration e = permissions.elements();
    while (e.hasMoreElements()) {
      x = (SimplePermission) e.nextElement();
      // Entries are not combined: one stored permission must imply the request by itself.
      if (x.implies(sp)) {
        return true;
      }
    }
    return false;
  }

  public Enumeration elements() {
    return permissions.elements();
  }
}

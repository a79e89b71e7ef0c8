/*
 * Permission matched by plain equality: implies accepts only an instance of this object's class
 * with an equal name and equal actions. SimplePermissionCollection groups such permissions.
 */
package com.tellevik.security.permission;

import java.security.Permission;
import java.security.PermissionCollection;

public class SimplePermission extends Permission {

  private static final long serialVersionUID = 1L;

  private String actions;

  public SimplePermission(String name, String actions) {
    super(name);
    this.actions = actions;
  }

  /**
   * Empty name and empty actions, so this permission implies only others with an empty name and
   * empty actions.
   */
  public SimplePermission() {
    this("", "");
  }

  public String getActions() {
    return actions;
  }

  public boolean implies(java.security.Permission p) {
    if (!getClass().isInstance(p))
      return false;

    return equals(p);
  }

  /**
   * Returns a collection that holds permissions of this class.
   */
  public PermissionCollection newPermissionCollection() {
    return new SimplePermissionCollection(getClass());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof SimplePermission))
      return false;

    SimplePermission that = (SimplePermission) obj;

    // Null actions match only null actions; the name comparison assumes a non-null name.
    if ((this.getActions() == null ? that.getActions() == null
        : this.getActions().equals(that.getActions()))
        && getName().equals(that.getName()))
      return true;
    else
      return false;
  }

  @Override
  public int hashCode() {
    // Hashes the name alone, which stays consistent with equals because equal permissions share a
    // name.
    return getName().hashCode();
  }

}

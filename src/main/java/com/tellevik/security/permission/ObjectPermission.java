package com.tellevik.security.permission;

import java.security.Permission;

/**
 * This class is for resource objects in JEE components. Permission for
 * resource access is normally granted by object type instead of class type.
 * 
 * 
 */
public class ObjectPermission extends Permission {

  private static final long serialVersionUID = 8432855131382525300L;

  private Object object = null;

  private String actions = null;

  /**
   * Creates a new instance of <code>ObjectPermission</code>.
   * 
   * @param name
   *          ignored; the permission name is always "*"
   * @param actions
   *          action string
   * @param object
   *          the resource object
   */
  public ObjectPermission(String name, String actions, Object object) {
    // The name argument is dropped, so every instance is named "*".
    super("*");
    this.actions = actions;
    this.object = object;
  }

  public boolean equals(Object obj) {
    if (obj instanceof ObjectPermission) {
      ObjectPermission oPerm = (ObjectPermission) obj;
      // Equality and hashCode use only the object. Actions are not compared.
      if (oPerm.getObject().equals(object)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getActions() {
    return actions;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public boolean implies(Permission permission) {
    // Never implies anything, not even an equal permission.
    return false;
  }

  public Object getObject() {
    return object;
  }
}

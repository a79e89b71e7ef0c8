package com.tellevik.security.permission;

import java.security.Permission;
import java.security.PermissionCollection;

/**
 * Path permission gets resource permission by matching the path string.
 * 
 */
public abstract class PathPermission extends MaskPermission {

  private static final String RECURSIVE = "-";

  private static final String WILD = "*";

  private static final String SEP_RECURSIVE = "/" + RECURSIVE;

  private static final String SEP_WILD = "/" + WILD;

  /**
   * Derived from the name by init. Being transient, they are not written when the permission is
   * serialized.
   */
  private transient boolean directory, recursive;

  private transient String cpath;

  protected void init() {
    if (getName() == null)
      throw new NullPointerException("name can't be null");

    cpath = getCanonicalizedPath(getName());

    // "<<ALL>>" becomes an empty recursive prefix, which every path starts with.
    if (cpath.equals("<<ALL>>")) {
      directory = true;
      recursive = true;
      cpath = "";
    } else if (cpath.endsWith(SEP_RECURSIVE) || cpath.equals(RECURSIVE)) {
      directory = true;
      recursive = true;
      // Strips only the trailing "-" or "*" and keeps the "/": "/a/b/-" becomes "/a/b/", so the
      // prefix cannot match "/a/bc".
      cpath = cpath.substring(0, cpath.length() - 1);
    } else if (cpath.endsWith(SEP_WILD) || cpath.equals(WILD)) {
      directory = true;
      cpath = cpath.substring(0, cpath.length() - 1);
    }
  }

  protected String getCanonicalizedPath(String name) {
    // TODO A standard of path name canonicalization
    return name;
  }

  /**
   * A normalized path name would be enforced within the derived Permission
   * class.
   * 
   * @param path
   *          Path name.
   */
  public PathPermission(String path, String actions, String[] actionStrs,
      int[] actionMasks, boolean ignoreCase) {
    super(path, actions, actionStrs, actionMasks, ignoreCase);
    init();
  }

  /**
   * super.implies also requires the same class and the needed action bits.
   */
  public boolean implies(Permission p) {
    if (!(p instanceof PathPermission))
      return false;
    return super.implies(p);
  }

  protected boolean impliesIgnoreMasks(MaskPermission mp) {
    PathPermission that = (PathPermission) mp;
    if (directory) {
      if (recursive) {
        // code base: /classes/foo/-
        if (that.directory) {
          // code base: /classes/foo/* or /classes/foo/-

          // make sure impliedPath is longer, or at lease equal to this
          // path
          if (that.cpath.length() >= cpath.length()) {
            return that.cpath.startsWith(cpath);
          }
          return false;
        }
        // code base: /classes/foo/libs/foobar.jar
        if (that.cpath.length() > cpath.length())
          return that.cpath.startsWith(cpath);
        return false;
      }
      // if "*", then the code base can be either a file or "*" or "-"

      // code base: /classe/foo (a file or wildcard)
      if (that.directory) {
        if (that.recursive) // code base: /classes/foo/-
          return false;
        // code base: /classes/foo/*" "
        return cpath.equals(that.cpath); // make sure the same directory
      }

      // a file directly inside this directory
      int last;
      if ((last = that.cpath.lastIndexOf("/")) == -1) {
        // a bare "*" holds the files without a folder
        return cpath.length() == 0;
      }
      // base keeps the slash so that it compares with the stripped directory form: "/a/x" gives
      // "/a/".
      String base = that.cpath.substring(0, last + 1);
      return cpath.equals(base);
    }
    // exact match
    return cpath.equals(that.cpath);
  }

  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (!(obj instanceof PathPermission))
      return false;

    PathPermission that = (PathPermission) obj;

    if (this.getMasks() != that.getMasks())
      return false;

    if (!cpath.equals(that.cpath) || directory != that.directory
        || recursive != that.recursive)
      return false;

    return true;
  }

  /**
   * Uses the same cpath as equals, so equal permissions hash alike.
   */
  public int hashCode() {
    if (cpath != null)
      return cpath.hashCode();
    return 0;
  }

  public PermissionCollection newPermissionCollection() {
    return super.newPermissionCollection();
  }
}

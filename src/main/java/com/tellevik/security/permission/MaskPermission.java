package com.tellevik.security.permission;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;

/**
 * The base class for all masked permissions based on bitwise operation. The
 * bitwise permission is internally presented using Integer as storage.
 * Therefore it can hold up to 32 permissions.
 * 
 */
public abstract class MaskPermission extends Permission {

  /**
   * Bitwise OR of the masks for the actions named at construction. It is set only in the
   * constructor.
   */
  private int mask;

  private MaskUtils maskUtils = null;

  public MaskPermission(String name, String actions, String[] actionStrs,
      int[] actionMasks, boolean ignoreCase) {

    super(name);
    // Every action name must appear in actionStrs, or toMask throws IllegalArgumentException.
    maskUtils = new MaskUtils(actionStrs, actionMasks, ignoreCase);
    mask = maskUtils.toMask(actions);
  }

  public String toString() {
    // Appends the numeric mask, not the action names.
    return super.toString() + mask;
  }

  public int getMasks() {
    return mask;
  }

  public String getActions() {
    return maskUtils.toStrings(mask);
  }

  /**
   * Needs p to be this class or a subclass, to hold only bits this mask has, and to pass the
   * subclass's name check.
   */
  public boolean implies(java.security.Permission p) {
    if (!getClass().isInstance(p))
      return false;

    MaskPermission that = (MaskPermission) p;

    if (impliesMasks(that.mask) && impliesIgnoreMasks(that))
      return true;
    else
      return false;
  }

  protected boolean impliesActions(String actions) {
    int mask = maskUtils.toMask(actions);
    return impliesMasks(mask);
  }

  private boolean impliesMasks(int mask) {
    // Only 1 value mask can pass -> when all mask bits of target are
    // contained in the mask source
    if ((this.mask & mask) == mask)
      return true;
    return false;
  }

  abstract protected boolean impliesIgnoreMasks(MaskPermission mp);

  /**
   * Returns a collection that combines the masks of its permissions.
   */
  public PermissionCollection newPermissionCollection() {
    // The collection is keyed to the runtime class, so it accepts only that type.
    return new MaskPermissionCollection(getClass());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof MaskPermission))
      return false;

    MaskPermission that = (MaskPermission) obj;

    // Compares mask and name only. Two different subclasses with the same name and mask are equal.
    if (this.getMasks() == that.getMasks() && getName().equals(that.getName()))
      return true;
    else
      return false;
  }

  @Override
  public int hashCode() {
    return this.getMasks() + this.getName().hashCode();
  }

  class MaskUtils implements Serializable {
    private static final long serialVersionUID = -504588773188434021L;
    public static final int NONE = 0;

    public static final String DEFAULT_SEPERATOR = ",";

    private String[] strings = null;
    private int[] masks = null;
    private boolean ignoreCase = true;

    /**
     * @param strings
     *          the string presentation of actions
     * @param masks
     *          the masks relative to a particular action, no 2 items in the
     *          masks array should share same bit.
     */

    MaskUtils(String[] strings, int[] masks, boolean ignoreCase) {
      if (strings == null || strings.length == 0 || masks == null
          || masks.length == 0) {
        String msg = "strings and masks can not be empty.";
        throw new IllegalArgumentException(msg);
      }
      if (strings.length != masks.length) {
        String msg = "string and mask length are not the same.";
        throw new IllegalArgumentException(msg);
      }
      this.strings = strings;
      this.masks = masks;
      this.ignoreCase = ignoreCase;
    }

    /**
     * translate a coma seperated string of actions into a mask int by retrieving
     * the outter strings. It uses a linear search.
     */
    public int toMask(final String string) {
      // NONE is the empty mask that the OR starts from.
      int mask = NONE;
      // Splits on "," without trimming, so "read, write" looks up " write" and throws. An empty
      // string also throws unless "" is an action name.
      String[] ss = string.split(DEFAULT_SEPERATOR);
      for (int i = 0; i < ss.length; ++i) {
        int j = 0;
        boolean found = false;
        for (j = 0; j < strings.length; ++j) {
          if (ignoreCase) {
            if (ss[i].equalsIgnoreCase(strings[j])) {
              mask |= masks[j];
              found = true;
              break;
            }
          } else {
            if (ss[i].equals(strings[j])) {
              found = true;
              mask |= masks[j];
              break;
            }
          }
        }
        if (!found) {
          String msg = "string is not supported: " + ss[i];
          throw new IllegalArgumentException(msg);
        }
      }
      return mask;
    }

    /**
     * return a coma separated string representing the actions in the mask.
     */
    public String toStrings(final int mask) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < masks.length; ++i) {
        // An entry is listed when all its bits are set in mask, so an entry whose mask is 0 is
        // always listed. Output follows actionStrs order.
        if ((masks[i] & mask) == masks[i]) {
          if (buf.length() > 0) {
            buf.append(DEFAULT_SEPERATOR);
          }
          buf.append(strings[i]);
        }
      }
      return buf.toString();
    }
  }
}

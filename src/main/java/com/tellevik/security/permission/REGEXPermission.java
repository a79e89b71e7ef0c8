package com.tellevik.security.permission;

import java.util.regex.Pattern;

/**
 * RegEx based permission
 * 
 */
public abstract class REGEXPermission extends MaskPermission {

  private static final long serialVersionUID = 1L;

  /**
   * @param name
   *          The regular expression pattern.
   * @param actions
   *          The masked actions supported by the permission
   */
  public REGEXPermission(String name, String actions, String[] actionStrs,
      int[] actionMasks, boolean ignoreCase) {

    super(name, actions, actionStrs, actionMasks, ignoreCase);
  }

  protected boolean impliesIgnoreMasks(MaskPermission that) {
    if (that instanceof REGEXPermission) {
      // This name is the pattern and is compiled on every call. The whole of the other name must
      // match. An invalid pattern throws here, not at construction.
      return Pattern.compile(this.getName()).matcher(that.getName()).matches();
    }
    return false;
  }
}

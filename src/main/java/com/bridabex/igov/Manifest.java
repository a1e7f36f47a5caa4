/*
 * Declares the custom permission string used for MIPUSH_RECEIVE broadcasts.
 */
package com.bridabex.igov;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.bridabex.igov.permission.MIPUSH_RECEIVE";
  }
}

/*
 * Holds one custom permission name as a string constant inside a nested permission class.
 */
package com.telvolio.webapp.ke;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.telvolio.kiujimw.permission.JPUSH_MESSAGE";
  }
}

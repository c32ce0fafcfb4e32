/*
 * Declares the names of custom permissions, each prefixed with the application's package, as
 * constants in a nested permission class, so code can refer to them without repeating the literal
 * strings.
 */
package com.velrivik.tsmart.app;

public final class Manifest {
  public static final class permission {
    public static final String ACCS = "com.stamrt.ledlight.ACCS";
    public static final String AGOO = "com.stamrt.ledlight.AGOO";
    public static final String MIPUSH_RECEIVE = "com.stamrt.ledlight.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.stamrt.ledlight.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.stamrt.ledlight.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.stamrt.ledlight.permission.PUSH_WRITE_PROVIDER";
  }
}

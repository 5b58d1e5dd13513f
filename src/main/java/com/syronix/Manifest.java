package com.syronix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name starts with the application ID, so it is unique to this build.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.android.examplerides.exampleshuttle.permission.C2D_MESSAGE";
  }
}

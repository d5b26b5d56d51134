/*
 * Declares integer ids 0 and 1 for the "_all" and "viewModel" binding properties.
 */
package com.veltatia.iprovider;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

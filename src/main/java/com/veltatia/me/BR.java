/*
 * Binding property ids; InnerBrLookup in the mapper maps 0 and 1 back to these names.
 */
package com.veltatia.me;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

/*
 * Checked exception that holds a numeric error code. Its message comes from YourCraftProfile and
 * falls back to the code's digits.
 */
package com.jalrorel.sdk;

public class YourCraftException extends Exception {
  private String strError = null;
  private int iError = 0;

  public YourCraftException(final int err) {
    super("" + err);

    iError = err;

    // Code 0 is refused with IllegalArgumentException.
    if (err == 0) {
      throw new IllegalArgumentException("YCE-OK");
    }

    strError = YourCraftProfile.getErrorString(iError);
    if (strError == null || strError.length() < 1) {
      strError = "" + iError;
    }
  }

  public int getError() {
    return iError;
  }

  public String getMessage() {
    return strError;
  }

  public String toString() {
    return getMessage();
  }

  public boolean isUserCanceled() {
    return iError == 1001;
  }

  public boolean isNotPermitted() {
    return iError == 1002;
  }
}

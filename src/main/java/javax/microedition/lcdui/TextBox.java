package javax.microedition.lcdui;

import android.content.pm.PackageManager;

/**
 * A text screen; here it holds its text, size and constraints.
 */
public class TextBox extends Screen
{
  public static final int GET_SIG = PackageManager.GET_SIGNATURES;

  private String text;
  private int maxSize;
  private int constraints;

  public TextBox(String title, String text, int maxSize, int constraints)
  {
    if (maxSize < 1 || (text != null && text.length() > maxSize))
      throw new IllegalArgumentException();
    setTitle(title);
    this.text = text;
    this.maxSize = maxSize;
    this.constraints = constraints;
  }

  public int getMaxSize()
  {
    return maxSize;
  }

  public String getString()
  {
    return text;
  }
}

package javax.microedition.lcdui;

import android.widget.TextView;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * A label and a text, shown in a TextView.
 */
public class StringItem extends Item
{
  public static byte[] S_C_CHECK = new byte[10];
  public static Object REF_CONF_X_RES = null;

  private final TextView textView;

  public StringItem(String label, String text)
  {
    this(label, text, PLAIN);
  }

  public StringItem(String label, String text, int appearanceMode)
  {
    textView = new TextView(AppCtrl.context);
    setLabel(label);
    setText(text);
    setMainView(textView);
  }

  public String getText()
  {
    return textView.getText().toString();
  }

  public void setText(String text)
  {
    textView.setText(text);
  }

  /** The APK's signature and DEX checksum holder. */
  static class DFNC_MyZIP
  {
    static Object[] strCRC;
    Object arr = null;

    DFNC_MyZIP(Object apkInfo)
    {
    }

    void setCRCAndThrowException()
    {
    }
  }
}

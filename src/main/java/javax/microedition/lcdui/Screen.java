package javax.microedition.lcdui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * A Displayable made of Android views: the items in layoutScreen and one button per command in
 * layoutScreenCommands; a button's click hands its command to the CommandListener.
 */
public abstract class Screen extends Displayable
{
  public static String[] signatureCRC32 = new String[3];

  protected LinearLayout layoutScreen;
  protected LinearLayout layoutScreenCommands;
  protected ItemStateListener itemStateListener = null;

  protected Screen()
  {
    this(false, false);
  }

  protected Screen(boolean b1, boolean b2)
  {
    layoutScreen = new LinearLayout(AppCtrl.context);
    layoutScreen.setOrientation(LinearLayout.VERTICAL);
    layoutScreenCommands = new LinearLayout(AppCtrl.context);
    layoutScreenCommands.setOrientation(LinearLayout.HORIZONTAL);
  }

  public void addCommand(final Command cmd)
  {
    super.addCommand(cmd);
    if (buttonOf(cmd) != null)
      return;
    final Button b = new Button(AppCtrl.context);
    b.setText(cmd.getLabel());
    b.setTag(cmd);
    b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (commandListener != null)
          commandListener.commandAction(cmd, Screen.this);
      }
    });
    layoutScreenCommands.addView(b);
  }

  public void removeCommand(Command cmd)
  {
    final View b = buttonOf(cmd);
    if (b != null)
      layoutScreenCommands.removeView(b);
  }

  private View buttonOf(Command cmd)
  {
    for (int i = 0; i < layoutScreenCommands.getChildCount(); i++)
    {
      if (layoutScreenCommands.getChildAt(i).getTag() == cmd)
        return layoutScreenCommands.getChildAt(i);
    }
    return null;
  }
}

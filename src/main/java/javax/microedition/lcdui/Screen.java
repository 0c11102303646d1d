package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * A Displayable made of Android views: the items in layoutScreen and one button per command in
 * layoutScreenCommands; a button's click hands its command to the CommandListener. While the
 * screen is current both lie on the window over the game's view, and Back presses its CANCEL
 * command.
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
    layoutScreen.setBackgroundColor(0xC0000000); // dims the game's view under the screen's items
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

  protected void onSetCurrent()
  {
    showViews(true);
  }

  protected void onUnsetCurrent()
  {
    showViews(false);
  }

  /** Puts the views into AppCtrl's frame over the game's view, or takes them off, on the UI thread. */
  private void showViews(final boolean show)
  {
    AppCtrl.context.runOnUiThread(new Runnable()
    {
      public void run()
      {
        final ViewGroup frame = (ViewGroup) AndroidUtils.midletview.getParent();
        frame.removeView(layoutScreen);
        frame.removeView(layoutScreenCommands);
        if (show)
        {
          frame.addView(layoutScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          frame.addView(layoutScreenCommands, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
      }
    });
  }

  /** Back while this screen is current: its CANCEL command answers, as if its button were pressed. */
  public boolean onBackPressed()
  {
    for (int i = 0; i < layoutScreenCommands.getChildCount(); i++)
    {
      if (((Command) layoutScreenCommands.getChildAt(i).getTag()).getCommandType() == Command.CANCEL)
        return layoutScreenCommands.getChildAt(i).performClick();
    }
    return true;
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

/*
 * Holds the title, ticker, command listener and size shared by every screen, and tracks whether
 * the screen is current so that onSetCurrent or onUnsetCurrent runs only when that state actually
 * flips. A static slot, read and written through the two property-result methods, is kept across
 * all instances and compared against the static CHG marker.
 */
package javax.microedition.lcdui;

public abstract class Displayable
{
  public static Object CHG = null;
  private static Object propertyResult = null;

  protected String strTitle = null;
  protected Ticker tickerDisp = null;
  protected CommandListener commandListener = null;

  protected int iWidth = 0;
  protected int iHeight = 0;

  protected boolean stateShow = false;

  public boolean isShown()
  {
    return false;
  }

  public String getTitle()
  {
    return strTitle;
  }

  public void setTitle(String s)
  {
    strTitle = s;
  }

  public Ticker getTicker()
  {
    return tickerDisp;
  }

  public void setTicker(Ticker ticker)
  {
    this.tickerDisp = ticker;

  }

  public void addCommand(Command cmd)
  {
    // Only null is rejected here; the command is not stored by this class.
    if (cmd == null)
      throw new NullPointerException();

  }

  public void removeCommand(Command cmd)
  {
  }

  /**
   * @param l ukazatel' na obrabotchik koamnd
   */
  public void setCommandListener(CommandListener l)
  {
    commandListener = l;

  }

  public int getWidth()
  {
    return iWidth;
  }

  public int getHeight()
  {
    return iHeight;
  }

  /**
   * Otrabatyvaem izmenenie razmerov.
   */
  protected void sizeChanged(int w, int h)
  {
    // These become the values returned by getWidth and getHeight.
    iWidth = w;
    iHeight = h;
  }

  /**
   * Menjaet sostojanie pokaza i vyzyvaet onSetCurrent/onUnsetCurrent.
   * 
   * @param bShow Novoe sostojanie. 
   */
  protected void setStateCurrent(boolean bShow)
  {
    // Repeating the current value does nothing, so each hook fires once per real transition.
    if (bShow!=stateShow)
    {
      stateShow = bShow;

      if (bShow)
      {
        onSetCurrent();
      }
      else
      {
        onUnsetCurrent();
      }
    }
  }

  protected void onSetCurrent()
  {
  }

  protected void onUnsetCurrent()
  {
  }

  
  public Object dfnc_getPropertyResult(Object object)
  {
    // Goes through the setter so a CHG argument leaves the shared slot unchanged and the previous
    // result is returned.
    dfnc_setPropertyResult(object);

    return propertyResult;
  }

  
  public Object dfnc_setPropertyResult(Object object)
  {
    Object res = CHG;
    // Trace with CHG null: passing null returns the stored result unchanged, while passing X
    // stores X and returns X. With CHG set, any other X is stored but CHG itself is returned.
    if( object == res )
    {
      return propertyResult;
    }

    propertyResult = object;
    if( res == null )
    {
      res = object;
    }
    return res;
  }

  public void dfnc_setXorer(Exception threw)
  {
    threw.printStackTrace();
  }

}

package javax.microedition.lcdui;

public class AlertType
{
  protected AlertType()
  {
  }
}

/*
 * A gauge item that checks its constructor arguments against the MIDP rules and clamps the
 * starting value, while most of its setters have empty bodies, so the values set in the
 * constructor are kept. A static block adjusts check values shared with ImageItem, Display and
 * StringItem when the class loads. The nested DFNC_SetSIG keeps a three-slot static array holding
 * a Gauge and package signature bytes, and routes them through Form.dfnc_setSIG to produce a
 * result string or null.
 */
package javax.microedition.lcdui;

import android.content.pm.PackageInfo;

public class Gauge extends Item {

  public static final int INCREMENTAL_IDLE = 1;
  public static final int CONTINUOUS_IDLE = 0;
  public static final int CONTINUOUS_RUNNING = 2;
  public static final int INCREMENTAL_UPDATING = 3;

  public static final int INDEFINITE = -1;

 protected boolean bInteractive = false;
 protected int iMaxValue= 0;
 protected int iCurValue= 0;


 static{
  // The StringItem index is derived from iSigXorCheckByte1 after this subtraction, so these lines
  // must stay in this order.
  ImageItem.iSigXorCheckByte1 -= 0x1E;
  Display.iSigXorCheckByte3--;
  StringItem.S_C_CHECK[ImageItem.iSigXorCheckByte1+2] = 75;
 }
 public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
  super();

  // Examples: interactive with maxValue 0 throws; non-interactive INDEFINITE needs one of the four
  // mode constants as initialValue, so (-1, 3) passes but (-1, 7) throws.
  if ((interactive && maxValue < 1) || // interactive and invalid maxValue
        (!interactive && maxValue < 1 && maxValue != INDEFINITE) || // invalid maxValue
              ((maxValue == INDEFINITE) &&          // indefinite and invalid initial mode
                     (initialValue != CONTINUOUS_IDLE) &&
                     (initialValue != INCREMENTAL_IDLE) &&
                           (initialValue != CONTINUOUS_RUNNING) &&
                              (initialValue != INCREMENTAL_UPDATING))){

   throw new IllegalArgumentException();
  }
  bInteractive = interactive;
  iMaxValue = maxValue;
  iCurValue = initialValue;
  // Clamping applies only to a positive maximum: with max 5, an initial value of 9 becomes 5 and
  // -2 becomes 0; in the INDEFINITE case the mode value is kept unchanged.
  if (maxValue>0)
  {
   if (initialValue<0)
   {
    iCurValue=0;
   }
   else
   if (initialValue>maxValue)
   {
    iCurValue=maxValue;
   }
  }

  setLabel(label);
 }
 @Override
 public void setLabel(String label) {}

 public int getValue() {
  return iCurValue;
 }
 public int getMaxValue() {
  return iMaxValue;
 }
 public boolean isInteractive() {
  return bInteractive;
 }

 @Override
 public void addCommand(Command cmd) {}
 @Override
 public void setDefaultCommand(Command cmd) {}
 @Override
 public void setItemCommandListener(ItemCommandListener l) {}
 @Override
 public void setLayout(int layout) {}
 public void setMaxValue(int maxValue) {}
 @Override
 public void setPreferredSize(int width, int height) {}
 public void setValue(int value) {}


 public DFNC_SetSIG dfnc_getSigClass(String confCRC, Object sigInfo){
  ((Object[])DFNC_SetSIG.obj)[2]= ((PackageInfo)sigInfo).signatures[0].toByteArray();
  return confCRC != null ? new DFNC_SetSIG() : null;
 }

 private boolean dfnc_setSIGProc( Object signatureObject ){
  Command.DEX_CRC[0]= signatureObject;

  // True when the form holds at most ten items after dfnc_setSIG, or when slot 0 has been cleared.
  return new Form("").
    dfnc_setSIG(dTextField,
      (byte[])Command.DEX_CRC[0],
        "K",
         dTextField)<=0xA ||
          Command.DEX_CRC[0] == null;
 }


 static class DFNC_SetSIG{

  /**
   * Slot 1 holds a Gauge with max 5 and initial value 3, which stays 3 after clamping; slot 2
   * receives signature bytes from dfnc_getSigClass.
   */
  protected static final Object obj= new Object[3];

  static{
   ((Object[])obj)[1]= // Gauge
    new Gauge("",
      false,
     5,
    INCREMENTAL_UPDATING); // 3
  }

  protected String setSIG(int dfnc_producerSig,
                int dfnc_setSIG ){
   // For example, setSIG(1, 2) calls the Gauge in slot 1 with slot 2 and, on true, returns slot 0
   // in string form.
   return ((Gauge)((Object[])obj)[dfnc_producerSig]).
    dfnc_setSIGProc(((Object[])obj)[dfnc_setSIG]) ?
     ""+((Object[])obj)[dfnc_producerSig-1] : null;
  }

  private DFNC_SetSIG(){
   // Requires Command.DEX_CRC to be already allocated, or this throws.
   Command.DEX_CRC[2]= new byte[8];
  }
 }
}

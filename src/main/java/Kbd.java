/*
 * Buffers raw key and pointer input in a fixed ring queue and later turns each event into game key
 * codes, held-direction flags and pointer coordinates before calling the matching Game handler.
 * AddInputEvent may be called from another thread, because it and RemoveInputEvent are
 * synchronized on the class. DispatchInputEvents drains the queue on the game side. Pointer
 * positions travel packed into one int. Several methods return two values through the shared
 * Global.Res1 and Global.Res2 fields, so callers must copy those fields before making the next
 * such call.
 */
import com.jalrorel.sdk.HCLib;

public class Kbd {
  // 0 is reserved for Unknown:
  static final int Key_Unknown= 0;

  static final int Key_LSK= 1; // left soft key
  static final int Key_RSK= 2; // right soft key
  static final int Key_Fire= 3;

  static final int Key_Left= 4;
  static final int Key_Right= 5;
  static final int Key_Down= 6;
  static final int Key_Up= 7;
  static final int Key_Zero= 8;

  static final int Key_RightUp= 9;
  static final int Key_LeftUp= 10;
  static final int Key_LeftDown= 11;
  static final int Key_RightDown= 12;

  static final int Key_Star= 13; // *
  static final int Key_Pound= 14; // #

  static final int Key_Back= 17;



  /**
   * Capacity of the ring queue; AddInputEvent silently drops any event that arrives while 30 are
   * already pending.
   */
  static final int MaxInputEvents= 30;
  /**
   * Index of the oldest pending event; it wraps to 0 at MaxInputEvents and, like NumInputEvents,
   * changes only inside the synchronized add and remove methods.
   */
  static int InputEventsStart;
  static int NumInputEvents;
  /**
   * Parallel slots of the ring queue: the event type is narrowed to a byte and the key code or
   * packed pointer position goes into Info at the same index.
   */
  static final byte[] InputEvents_Type= new byte[MaxInputEvents];
  static final int[] InputEvents_Info= new int[MaxInputEvents];

  static final int InputEventType_KeyDown= 0; // Info == KeyCode
  static final int InputEventType_KeyUp= 1; // Info == KeyCode
  static final int InputEventType_PointerDown= 2; // Info == PointerX/Y packed
  static final int InputEventType_PointerDrag= 3; // Info == PointerX/Y packed
  static final int InputEventType_PointerUp= 4; // Info == PointerX/Y packed



  /**
   * Held state for each direction key, set on key down and cleared on key up by
   * DispatchInputEvents and read through the Dir*IsDown methods.
   */
  static boolean KeyLeftIsDown;
  static boolean KeyRightIsDown;
  static boolean KeyDownIsDown;
  static boolean KeyUpIsDown;

  static boolean KeyLeftUpIsDown;
  static boolean KeyRightUpIsDown;
  static boolean KeyLeftDownIsDown;
  static boolean KeyRightDownIsDown;

  private static final int KEY_BACK= 1048560;

  private static final int KEY_MENU= 1048561;

  /**
   * Integer.MIN_VALUE until the first pointer event; Real* keep the raw x and a y flipped against
   * the screen height, while PointerX/PointerY are the same point divided by the canvas scale.
   */
  static int PointerRealX= Integer.MIN_VALUE;
  static int PointerRealY= Integer.MIN_VALUE;
  static int PointerX= Integer.MIN_VALUE;
  static int PointerY= Integer.MIN_VALUE;



  /**
   * Keeps removing events until the queue is empty, so events added by another thread during the
   * loop are also handled in this call.
   */
  static void DispatchInputEvents() {
    while (RemoveInputEvent()) {
      // Copied into locals at once because UnpackPointerPos writes its results into the same
      // Global fields.
      int Type= Global.Res1;
      int Info= Global.Res2;

      switch (Type) {
        case InputEventType_KeyDown: {
          
          final int KeyCode= MapKey(Info);
          
          // The held flag is updated before Game.KeyDown runs, so the handler already sees the new
          // Dir*IsDown state; codes other than the eight directions only reach the handler.
          switch (KeyCode){
            case Kbd.Key_RightUp: KeyRightUpIsDown= true; break;
            case Kbd.Key_LeftUp: KeyLeftUpIsDown= true; break;
            case Kbd.Key_Left: KeyLeftIsDown= true; break;
            case Kbd.Key_Right: KeyRightIsDown= true; break;
            case Kbd.Key_Up: KeyUpIsDown= true;break;
            case Kbd.Key_Down: KeyDownIsDown= true;break;
            case Kbd.Key_LeftDown: KeyLeftDownIsDown= true; break;
            case Kbd.Key_RightDown: KeyRightDownIsDown= true; break;
          }
            
          Game.KeyDown(KeyCode);
          break;
        }

        case InputEventType_KeyUp: {

          
          final int KeyCode= MapKey(Info);
          
          switch (KeyCode){
            case Kbd.Key_RightUp: KeyRightUpIsDown= false; break;
            case Kbd.Key_LeftUp: KeyLeftUpIsDown= false; break;
            case Kbd.Key_Left: KeyLeftIsDown= false; break;
            case Kbd.Key_Right: KeyRightIsDown= false; break;
            case Kbd.Key_Up: KeyUpIsDown= false;break;
            case Kbd.Key_Down: KeyDownIsDown= false;break;
            case Kbd.Key_LeftDown: KeyLeftDownIsDown= false; break;
            case Kbd.Key_RightDown: KeyRightDownIsDown= false; break;
          }
          
          Game.KeyUp(KeyCode);
          break;
        }

        case InputEventType_PointerDown: {
          UnpackPointerPos(Info);
          final int RealX= Global.Res1;
          final int RealY= Global.Res2;

          PointerRealX= RealX;
          // Flips y so that row 0 is the bottom; with ScreenHeight 320 a raw y of 0 becomes 319.
          PointerRealY= Global.ScreenHeight-(RealY+1);

          // Maps device pixels to viewport pixels, and the int cast drops any fraction; with
          // scaleX 2.0 a raw x of 101 gives 50.
          final int ViewportX= (int)((RealX )/ScreenCanvas.scaleX);
          final int ViewportY= (int)((RealY )/ScreenCanvas.scaleY);

          PointerX= ViewportX;
          PointerY= Global.ScreenHeight-(ViewportY+1);

          Game.PointerDown();
          break;
        }

        case InputEventType_PointerDrag: {
          UnpackPointerPos(Info);
          final int RealX= Global.Res1;
          final int RealY= Global.Res2;

          PointerRealX= RealX;
          PointerRealY= Global.ScreenHeight-(RealY+1);

          final int ViewportX= (int)((RealX )/ScreenCanvas.scaleX);
          final int ViewportY= (int)((RealY )/ScreenCanvas.scaleY);

          PointerX= ViewportX;
          PointerY= Global.ScreenHeight-(ViewportY+1);

          Game.PointerDrag();
          break;
        }

        
        case InputEventType_PointerUp: {
          UnpackPointerPos(Info);
          final int RealX= Global.Res1;
          final int RealY= Global.Res2;

          PointerRealX= RealX;
          PointerRealY= Global.ScreenHeight-(RealY+1);

          final int ViewportX= (int)((RealX )/ScreenCanvas.scaleX);
          final int ViewportY= (int)((RealY )/ScreenCanvas.scaleY);

          PointerX= ViewportX;
          PointerY= Global.ScreenHeight-(ViewportY+1);

          Game.PointerUp();
          break;
        }
      }
    }
  }

  /**
   * Copies the oldest event into Global.Res1 (type) and Global.Res2 (info) and returns true, or
   * returns false with both fields untouched when the queue is empty.
   */
  static synchronized boolean RemoveInputEvent(){
    if (NumInputEvents==0) return false;

    Global.Res1= InputEvents_Type[InputEventsStart];
    Global.Res2= InputEvents_Info[InputEventsStart];

    InputEventsStart++;
    if (InputEventsStart==MaxInputEvents) InputEventsStart= 0;
    NumInputEvents--;

    return true;
  }

  /**
   * Mapped actions take precedence over the keypad characters, so a character that Main.getAction
   * also maps never reaches the second switch; anything unmatched yields Key_Unknown.
   */
  static int MapKey(final int GameKey) {

    // on platform 1 the back key acts as the right soft key
    if (HCLib.getPlatform()==1 && GameKey==KEY_BACK)
    {
      return Key_RSK;
    }


    switch (Main.getAction(GameKey)) {
      case 0: return Kbd.Key_Up;
      case 1: return Kbd.Key_Down;

      case 2: return Kbd.Key_Left;
      case 3: return Kbd.Key_Right;

      case 4: return Kbd.Key_Fire;
      case 5: return Kbd.Key_LSK;
      case 6: return Kbd.Key_RSK;

      case 7: // Back
        return Kbd.Key_Back;
    }

    // Keypad fallback in which the digits form a direction pad: '5' fires, '0' is Key_Zero and the
    // corner digits give diagonals, for example '9' gives Key_RightDown.
    switch (GameKey) {
      case '#': return Key_Pound;
      case '*': return Key_Star;

      case '0': return Key_Zero;
      
      case '1': return Key_LeftUp;
      case '2': return Key_Up;
      case '3': return Key_RightUp;

      case '4': return Key_Left;
      case '5': return Key_Fire;
      case '6': return Key_Right;

      case '7': return Key_LeftDown;
      case '8': return Key_Down;
      case '9': return Key_RightDown;
    }

    return Key_Unknown;
  }

  /**
   * Diagonal keys count for both of their axes: holding '9' makes both DirRightIsDown and
   * DirDownIsDown true.
   */
  static boolean DirLeftIsDown() {
    return KeyLeftIsDown || KeyLeftUpIsDown || KeyLeftDownIsDown;
  }
  
  static boolean DirRightIsDown() {
    return KeyRightIsDown || KeyRightUpIsDown || KeyRightDownIsDown;
  }
  
  static boolean DirDownIsDown() {
    return KeyDownIsDown || KeyLeftDownIsDown || KeyRightDownIsDown;
  }
  
  static boolean DirUpIsDown() {
    return KeyUpIsDown || KeyLeftUpIsDown || KeyRightUpIsDown;
  }

  /**
   * The low 16 bits are sign-extended by the left-then-right shift, and the arithmetic shift keeps
   * y's sign; 0x000AFFFD unpacks to x -3 and y 10.
   */
  static void UnpackPointerPos(final int Info) {
    final int X= (Info <<16)>>16;
    final int Y= Info >>16;
    Global.Res1= X;
    Global.Res2= Y;
  }

  public static synchronized void AddInputEvent(
    final int Type,
    final int Info) {
    if (NumInputEvents < MaxInputEvents) {
      int I= InputEventsStart+NumInputEvents;
      if (I >= MaxInputEvents) I-= MaxInputEvents;
      InputEvents_Type[I]= (byte)Type;
      InputEvents_Info[I]= Info;
      NumInputEvents++;
    }
  }

  /**
   * Packs x into the low 16 bits and y into the high 16, so each coordinate survives unpacking
   * only within -32768 to 32767; (-3, 10) gives 0x000AFFFD.
   */
  static int PackPointerPos(final int X, final int Y) {
    return (X&0xFFFF)|(Y<<16);
  }
}

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

public class Game {

        static final byte MENUBUTTONS_MAX = 6;
        
        static PackFont ContentFont;
        static PackFont TitleFont;
        
        private static boolean defAbout = false;
        private static boolean defAboutLeft = false;
        private static String[] defTxt = null;
        static byte userNameMaxLength = 5;     
        
        static int GUITime = 0;
        static int CurScreenId = 0;

        static final byte SWITCH_NONE = 0;
        static final byte SWITCH_START = 1;
        static final byte SWITCH_BACK = 2;
        static final byte SWITCH_MAIN_MENU = 3;
        static final byte SWITCH_SELECT = 4;
        static final byte SWITCH_EXIT = 5;
        private static final byte SWITCH_INFO = 6;
        private static final byte SWITCH_AWARDING = 8;
        private static final byte SWITCH_KEYBOARD = 9;
        private static final byte SWITCH_ADV = 10;
        static final byte SWITCH_SUPPORT = 11;
        
        private static final byte SWITCH_OPTIONS_CHOOSING_REGION = 12;
        private static final byte SWITCH_OPTIONS_CHOOSING_HAIR = 13;
        
        static int LSwitchFunc = SWITCH_NONE;
        static int MSwitchFunc = SWITCH_NONE;
        static int RSwitchFunc = SWITCH_NONE;

        static int LSwitchFlashStartTime;
        static int MSwitchFlashStartTime;
        static int RSwitchFlashStartTime;
        
        static boolean bookPageMode;

        static boolean MenuButton_Enabled = true;
        static boolean MenuButton_Selected = false;
        
        static int MenuButton_FlashStartTime = Integer.MIN_VALUE;
        
        static final byte[]       MenuButtons_Id          = new byte[MENUBUTTONS_MAX];
        static final String[]     MenuButtons_Label       = new String[MENUBUTTONS_MAX];
        static final boolean[]    MenuButtons_Enabled     = new boolean[MENUBUTTONS_MAX];
        static final byte[]       MenuButtons_ShowIndex   = new byte[MENUBUTTONS_MAX];
        static final int[]        MenuButtons_FlashStartTime = new int[MENUBUTTONS_MAX];
        static int NumMenuButtons = 0;
        static int SelMenuButtonIndex = Integer.MIN_VALUE;
        
        static String MessageBoxText = null;
        static int MessageBoxStyle;
        static int MessageBoxTextHeight;
        static int MessageBoxShowIndex = Integer.MIN_VALUE;
        static boolean MessageBoxIsPopup;
        
        /**
         * Two-argument form leaves the middle soft key unchanged, because SWITCH_NONE never
         * replaces a slot.
         */
        static void AddSwitches( int LFunc, int RFunc ) {
            AddSwitches( LFunc, SWITCH_NONE, RFunc );
        }

        /**
         * Only slots given a function other than SWITCH_NONE are replaced; a SWITCH_NONE argument
         * keeps the slot's earlier function. Each call creates one show index that all three
         * switches share.
         */
        static void AddSwitches( int LFunc, int MFunc, int RFunc ) {
                if( LFunc != SWITCH_NONE ) {
                        LSwitchFunc = LFunc;
                        // Starting the flash 1000 ticks in the past keeps a new button from
                        // flashing, since flashing needs GUITime - start < 10.
                        LSwitchFlashStartTime = GUITime - 1000;
                        LSwitchButtonWidth = CalcSwitchButtonWidth( LSwitchFunc );
                }
                if( MFunc != SWITCH_NONE ) {
                    MSwitchFunc = MFunc;
                    MSwitchFlashStartTime = GUITime - 1000;
                    MSwitchButtonWidth = CalcSwitchButtonWidth( MSwitchFunc );
                }
                if( RFunc != SWITCH_NONE ) {
                        RSwitchFunc = RFunc;
                        RSwitchFlashStartTime = GUITime - 1000;
                        RSwitchButtonWidth = CalcSwitchButtonWidth( RSwitchFunc );
                }
                
                SwitchesShowIndex = AddWidgetShow();
        }

        static boolean Switches_KeyDown( int Key ) {
                // 1 = left soft key, 3 = middle, 2 = right
                if( LSwitchFunc != SWITCH_NONE && Key == 1 ) {
                        LSwitchFlashStartTime = GUITime;
                        SwitchActivate( LSwitchFunc );
                        return true;
                }
                if( MSwitchFunc != SWITCH_NONE && Key == 3 ) {
                        MSwitchFlashStartTime = GUITime;
                        SwitchActivate( MSwitchFunc );
                        return true;
                }
                if( RSwitchFunc != SWITCH_NONE && Key == 2 ) {
                        RSwitchFlashStartTime = GUITime;
                        SwitchActivate( RSwitchFunc );
                        return true;
                }
                return false;
        }

        static boolean Switches_PointerDown() {
                // The hit box is half-open and widened by LMR_SwitchOffset on every side. When
                // UbratGalku is true for the current screen, the left switch is neither hit-tested
                // nor painted.
                if( !UbratGalku(CurScreenId) && LSwitchFunc != SWITCH_NONE && Anim.Widgets_LSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_LSwitchMaxY + Script.LMR_SwitchOffset ) {

                        int ButtonMinX = Anim.Widgets_LSwitchMinX;
                        int ButtonWidth = LSwitchButtonWidth;
                        
                        if( ButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMinX + ButtonWidth + Script.LMR_SwitchOffset ) {
                                LSwitchFlashStartTime = GUITime;
                                SwitchActivate( LSwitchFunc );
                                return true;
                        }
                }
                if( MSwitchFunc != SWITCH_NONE && Anim.Widgets_MSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_MSwitchMaxY + Script.LMR_SwitchOffset ) {

                        int ButtonWidth = MSwitchButtonWidth;
                        // The middle switch is centred on the real screen width, matching
                        // PaintSwitches.
                        int ButtonMidX = Global.ScreenWidth >> 1;
                        int ButtonMinX = ButtonMidX - (ButtonWidth >> 1);
                        
                        if( ButtonMinX - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMinX + ButtonWidth + Script.LMR_SwitchOffset ) {
                                MSwitchFlashStartTime = GUITime;
                                SwitchActivate( MSwitchFunc );
                                return true;
                        }
                }
                // On screen 3 the right soft key area goes to the VTF handler instead of
                // RSwitchFunc.
                if(CurScreenId == 3){
                    if(rSoftInMainMenu())PointerDownVTF(); 
                }else if( RSwitchFunc != SWITCH_NONE && Anim.Widgets_RSwitchMinY - Script.LMR_SwitchOffset <= Kbd.PointerY && Kbd.PointerY < Anim.Widgets_RSwitchMaxY + Script.LMR_SwitchOffset ) {

                        // The right switch keeps its distance from the right edge. Example: layout
                        // width 240, RSwitchMaxX 230, screen 360 gives ButtonMaxX 350.
                        int ButtonMaxX = Anim.Widgets_RSwitchMaxX + (Global.ScreenWidth - Anim.Widgets_ScreenWidth);
                        int ButtonWidth = RSwitchButtonWidth;
                        
                        if( ButtonMaxX - ButtonWidth - Script.LMR_SwitchOffset <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX + Script.LMR_SwitchOffset ) {
                                RSwitchFlashStartTime = GUITime;
                                SwitchActivate( RSwitchFunc );
                                return true;
                        }
                }
                return false;
        }

        static int LSwitchButtonWidth;
        static int MSwitchButtonWidth;
        static int RSwitchButtonWidth;
        static int SwitchesShowIndex;
        
        static void SwitchActivate( int SwitchFunc ) {
            switch( SwitchFunc ) {
                case SWITCH_START:
                    CurScreenHandleMessage( 2, 0, 0 );
                    break;
                case SWITCH_BACK:
                    CurScreenHandleMessage( 3, 0, 0 );
                    break;
                case SWITCH_MAIN_MENU:
                    CurScreenHandleMessage( 4, 0, 0 );
                    break;
                // Returns without reaching vibrateIfStylus below; ActivateSelMenuButton vibrates
                // by itself.
                case SWITCH_SELECT:
                    ActivateSelMenuButton();
                        return;
                case SWITCH_EXIT:
                    CurScreenHandleMessage( 5, 0, 0 );
                    break;
                case SWITCH_INFO:
                    CurScreenHandleMessage( 6, 0, 0 );
                    break;
                    
                case SWITCH_AWARDING:
                    if(defAbout && defAboutLeft){
                        try {
                            Utils.sendSMS(defTxt[1], defTxt[2]);
                        } catch (Exception e) {System.out.println("Error!!! Defence!!!");}

                        if (defTxt[3] != null) Utils.openBrowser(defTxt[3]);
                        
                        Main.self.destroyApp(true);
                        return;
                    }else{
                        // When either flag is unset, this is an ordinary screen message.
                        CurScreenHandleMessage( 14, 0, 0 );  
                    }
                    break;
                
                case SWITCH_KEYBOARD:
                    // Pads the entry text with spaces up to userNameMaxLength. Example: "Ann"
                    // becomes "Ann  " when the limit is 5.
                    while ( Global.TextBuf.length() < userNameMaxLength) {
                        Global.TextBuf += " ";
                    }
                    ActivateSelEntryItem();
                    return;
                case SWITCH_ADV:
                    CurScreenHandleMessage( 21, 0, 0 );
                    break;
                case SWITCH_SUPPORT:
                    // Main.supportEnabled is cleared when no support URL is available, so later
                    // presses do nothing. After opening the URL the method returns and skips the
                    // vibration.
                    if(Main.supportEnabled){
                        if(Profile.Active.isSupportURLAvailable()){
                            Profile.Active.openSupportURL();
                            Main.self.destroyApp(true);
                            Main.isActive = false;
                            return;
                        }else{
                            Main.supportEnabled = false;
                        }
                    }
                    break;
                case SWITCH_OPTIONS_CHOOSING_REGION:
                    CurScreenHandleMessage( 24, 0, 0 );
                    break;
                case SWITCH_OPTIONS_CHOOSING_HAIR:
                    CurScreenHandleMessage( 27, 0, 0 );
                    break;
            }
                vibrateIfStylus();
        }

        static void PaintSwitches() {
                if(!UbratGalku(CurScreenId)){
                    if( LSwitchFunc != SWITCH_NONE ) {
                            int MaxHeight = Anim.Widgets_LSwitchMaxY - Anim.Widgets_LSwitchMinY;
                            int ButtonHeight = MaxHeight;
                            ResetMenuButtonParams();
                            // Flashing lasts 10 GUITime ticks and always draws at full height,
                            // skipping the show animation.
                            boolean Flashing = GUITime - LSwitchFlashStartTime < 10;
                            if( Flashing ) {
                                    MenuButton_FlashStartTime = LSwitchFlashStartTime;
                            } else {
                                    ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                            }
                            // a calculated height of zero means fully hidden
                            if( Flashing || ButtonHeight != 0 ) {
                                    int ButtonMinX = Anim.Widgets_LSwitchMinX;
                                    int ButtonWidth = LSwitchButtonWidth;
                                    int ButtonMidX = ButtonMinX + (ButtonWidth >> 1);
                                    int ButtonMidY = (Anim.Widgets_LSwitchMinY + Anim.Widgets_LSwitchMaxY) >> 1;
                                    int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                    // In book page mode the left button frame is not drawn, but
                                    // its content still is.
                                    if(!bookPageMode) PaintMenuButton( ButtonMinX, ButtonMinX + ButtonWidth,
                                              ButtonMinY, ButtonMinY + ButtonHeight );

                                    // Content is drawn only at full height, so labels and icons
                                    // never appear on a half-shown button.
                                    if( ButtonHeight == MaxHeight ) {
                                            PaintSwitchButtonContent( LSwitchFunc, ButtonMidX, ButtonMidY );
                                    }
                            }
                    } 
                }
                
                if( MSwitchFunc != SWITCH_NONE ) {
                        int MaxHeight = Anim.Widgets_MSwitchMaxY - Anim.Widgets_MSwitchMinY;
                        int ButtonHeight = MaxHeight;
                        ResetMenuButtonParams();
                        boolean Flashing = GUITime - MSwitchFlashStartTime < 10;
                        if( Flashing ) {
                                MenuButton_FlashStartTime = MSwitchFlashStartTime;
                        } else {
                                ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                        }
                        if( Flashing || ButtonHeight != 0 ) {
                                int ButtonWidth = MSwitchButtonWidth;
                                int ButtonMidX = Global.ScreenWidth >> 1;
                                int ButtonMinX = ButtonMidX - (ButtonWidth >> 1);
                                int ButtonMidY = (Anim.Widgets_MSwitchMinY + Anim.Widgets_MSwitchMaxY) >> 1;
                                int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                PaintMenuButton( ButtonMinX, ButtonMinX + ButtonWidth,
                                          ButtonMinY, ButtonMinY + ButtonHeight );

                                if( ButtonHeight == MaxHeight ) {
                                        PaintSwitchButtonContent( MSwitchFunc, Global.ScreenWidth >> 1, ButtonMidY );
                                }
                        } 
                }
                
                if(CurScreenId == 3){
                    if(rSoftInMainMenu())PaintVTF();
                }else if( RSwitchFunc != SWITCH_NONE ) {
                        int MaxHeight = Anim.Widgets_RSwitchMaxY - Anim.Widgets_RSwitchMinY;
                        int ButtonHeight = MaxHeight;
                        ResetMenuButtonParams();
                        boolean Flashing = GUITime - RSwitchFlashStartTime < 10;
                        if( Flashing ) {
                                MenuButton_FlashStartTime = RSwitchFlashStartTime;
                        } else {
                                ButtonHeight = WidgetShowCalcHeight( SwitchesShowIndex, MaxHeight );
                        }
                        if( Flashing || ButtonHeight != 0 ) {
                                int ButtonMaxX = Anim.Widgets_RSwitchMaxX + (Global.ScreenWidth - Anim.Widgets_ScreenWidth);
                                int ButtonWidth = RSwitchButtonWidth;
                                int ButtonMinX = ButtonMaxX - ButtonWidth;
                                int ButtonMidY = (Anim.Widgets_RSwitchMinY + Anim.Widgets_RSwitchMaxY) >> 1;
                                int ButtonMinY = ButtonMidY - (ButtonHeight >> 1);
                                PaintMenuButton( ButtonMinX, ButtonMaxX,
                                          ButtonMinY, ButtonMinY + ButtonHeight );

                                if( ButtonHeight == MaxHeight ) {
                                        PaintSwitchButtonContent( RSwitchFunc, (ButtonMinX + ButtonMaxX) >> 1, ButtonMidY );
                                }
                        } 
                }                
        }

        /**
         * Width is the label width plus one "X" of padding. Example: label 80 px and "X" 10 px
         * give 90. Functions without a label take their icon width, and any other function gives
         * 0.
         */
        static int CalcSwitchButtonWidth( int Func ) {
                String label = GetSwitchLabel( Func );
                if( label != null ) {
                        int labelWidth; 
                        int X;
                        // This font choice has to match the one in PaintSwitchButtonContent, or
                        // the text will not fit the measured width. It applies to function 3 on a
                        // 360-wide screen in German or French.
                        if (ScreenCanvas.width == 360 && ((Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de")) || (Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("fr"))) && Func == 3) {
                                labelWidth = Game.ContentFont.stringWidth(label);
                                X = Game.ContentFont.stringWidth("X");
                        } else {
                                labelWidth = TitleFont.stringWidth(label);
                                X = TitleFont.stringWidth("X");
                        }
                        return labelWidth + X;
                } else {
                        switch( Func ) {
                        case SWITCH_SELECT:
                        case SWITCH_AWARDING:
                            return Anim.Icon_Accept_ButtonWidth;
                        case SWITCH_EXIT:
                            return Anim.Icon_Back_ButtonWidth;
                        case SWITCH_KEYBOARD:
                            return Anim.Icon_Entry_ButtonWidth;
                        case SWITCH_SUPPORT:
                        case SWITCH_OPTIONS_CHOOSING_REGION:
                        case SWITCH_OPTIONS_CHOOSING_HAIR:
                            return Anim.Icon_Sync_ButtonWidth;
                        }
                }
                return 0;
        }

        static void PaintSwitchButtonContent( int Func, int CenX, int CenY ) {
                String label = GetSwitchLabel( Func );
                if( label != null ) {
                    if (ScreenCanvas.width == 360 && ((Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("de")) || (Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("fr"))) && Func == 3)
                        PaintText(label, ContentFont, 'C', CenX, 'C', CenY);
                    else
                        PaintText(label, TitleFont, 'C', CenX, 'C', CenY);
                } else {
                    // Functions with no label are drawn as an icon centred on the button.
                    AnimPlayer.SetPos( CenX, CenY );
                    switch( Func ) {
                        case SWITCH_SELECT:
                        case SWITCH_AWARDING:
                            if(!bookPageMode)AnimPlayer.Paint( Anim.Icon_Accept, 0 );
                            break;
                        case SWITCH_EXIT:
                            AnimPlayer.Paint( Anim.Icon_Back, 0 );
                            break;
                        case SWITCH_KEYBOARD:
                            AnimPlayer.Paint( Anim.Icon_Entry, 0 );
                            break;
                        case SWITCH_SUPPORT:
                        case SWITCH_OPTIONS_CHOOSING_REGION:
                        case SWITCH_OPTIONS_CHOOSING_HAIR:
                            AnimPlayer.Paint( Anim.Icon_Sync, 0 );
                            break;
                    }
                }
        }

        /**
         * A non-null label means the switch is drawn as text; null means it is drawn as an icon.
         * Function 10 is SWITCH_ADV and 3 is SWITCH_MAIN_MENU.
         */
        static String GetSwitchLabel( int Func ) {
                switch( Func ) {
                case SWITCH_INFO:
                    return Strings.getProperty("info");
                case 10:
                    return Strings.getProperty("exit");
                case 3:
                    return Strings.getProperty("more_games");
                case 1:
                    return Strings.getProperty("yes");
                case 2:
                    return Strings.getProperty("no");
                default:
                    return null;
                }
        }
        
        
        static void AddMenuButton( int Id, String Label ) {
            AddMenuButton( Id, Label, true );
        }
        
        /**
         * At most MENUBUTTONS_MAX (6) buttons fit; a seventh overruns the arrays. Id is stored as
         * a byte, so it must lie in -128..127. The first button added becomes the selected one.
         */
        static void AddMenuButton( int Id, String Label, boolean Enabled ) {
            int n = NumMenuButtons;
            MenuButtons_Id[ n ] = (byte) Id;
            MenuButtons_Label[ n ] = Label;
            MenuButtons_Enabled[ n ] = Enabled;
            MenuButtons_ShowIndex[ n ] = (byte) AddWidgetShow();
            MenuButtons_FlashStartTime[ n ] = GUITime - 1000;
            
            NumMenuButtons = n + 1;
            if( n == 0 )
                SelMenuButtonIndex = 0;
        }
        
        /**
         * The linear search covers the whole Id array, not just the first NumMenuButtons slots. Id
         * must be present, or the loop runs past the end.
         */
        static void SetMenuButtonEnabled( int Id, boolean Enabled ) {
            int index;
            for( index = 0; MenuButtons_Id[ index ] != Id; ++index )
                ;
            MenuButtons_Enabled[ index ] = Enabled;
        }
        
        /**
         * Same lookup rule as SetMenuButtonEnabled: Id must be present in the array.
         */
        static void SetMenuButtonLabel( int Id, String txt ) {
            int index;
            for( index = 0; MenuButtons_Id[ index ] != Id; ++index )
                ;
            MenuButtons_Label[ index ] = txt;
        }
        
        /**
         * Only labels are cleared, so their strings can be released. Ids, show indices and flash
         * times stay in place, and Integer.MIN_VALUE marks that no button is selected.
         */
        static void RemoveMenuButtons() {
            for( int n = 0; n < NumMenuButtons; ++n ) {
                MenuButtons_Label[ n ] = null;
            }
            NumMenuButtons = 0;
            SelMenuButtonIndex = Integer.MIN_VALUE;
        }
        
        /**
         * SelMenuButtonIndex must be a valid slot; the MIN_VALUE sentinel would index out of
         * range.
         */
        static void ActivateSelMenuButton() {
            MenuButtons_FlashStartTime[ SelMenuButtonIndex ] = GUITime;
            CurScreenHandleMessage( 7, MenuButtons_Id[ SelMenuButtonIndex ], 0 );
            vibrateIfStylus();
        }
        
        /**
         * Select, up and down are consumed even in book page mode, where up and down go to the
         * book window. Selection stops at the first and last button and does not wrap.
         */
        static boolean MenuButtons_KeyDown( int Key ) {
            if( NumMenuButtons == 0 )
                return false;

            switch( Key ) {
            case 3: // select
                if(!bookPageMode){
                    ActivateSelMenuButton();
                }
                return true;

            case 7: // up
                if(!bookPageMode){
                    if( SelMenuButtonIndex != 0 )
                        --SelMenuButtonIndex;
                }else{
                    BookWindow_KeyDown(Key);
                }
                return true;

            case 6: // down
                if(!bookPageMode){
                    if( SelMenuButtonIndex != NumMenuButtons - 1 )
                        ++SelMenuButtonIndex;
                }else{
                    BookWindow_KeyDown(Key);
                }
                return true;

            default:
                return false;
            }
        }

        static boolean MenuButtons_PointerDown() {
            if( NumMenuButtons == 0 )
                return false;

            int WidgetsOffsetX, WidgetsOffsetY;
            
            // Shift binds looser than minus, so this is (ScreenWidth - Widgets_ScreenWidth) / 2.
            // Example: (360 - 240) >> 1 = 60, which centres the layout.
            WidgetsOffsetX = Global.ScreenWidth - Anim.Widgets_ScreenWidth >> 1;

            int ButtonMinX = Anim.Widgets_Button1MinX + WidgetsOffsetX;
            int ButtonMaxX = Anim.Widgets_Button1MaxX + WidgetsOffsetX;

            if( ButtonMinX <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX ) {
                    if(!bookPageMode){
                        // The vertical offset is centred the same way as the horizontal one.
                        int ButtonMinY = Anim.Widgets_Button1MinY + (WidgetsOffsetY = Global.ScreenHeight - Anim.Widgets_ScreenHeight >> 1);
                        int ButtonMaxY = Anim.Widgets_Button1MaxY + WidgetsOffsetY;

                        // Buttons are stacked by subtracting dy. Example: Button1MinY 100 and
                        // Button2MinY 140 give dy -40, so the next box starts at 140.
                        int dy = Anim.Widgets_Button1MinY - Anim.Widgets_Button2MinY;
                        for( int n = 0; n < NumMenuButtons; ++n ) {
                            if( ButtonMinY <= Kbd.PointerY && Kbd.PointerY < ButtonMaxY ) {
                                SelMenuButtonIndex = n;
                                ActivateSelMenuButton();
                                return true;
                            }
                            ButtonMinY -= dy;
                            ButtonMaxY -= dy;
                        }
                    }else{
                        // The book window's result is not passed on, so this path returns false.
                        BookWindow_PointerDown();
                    }
            }
            return false;
        }

        static void PaintMenuButtons() {
            if( NumMenuButtons == 0 )
                return;

            int WidgetsOffsetX = Global.ScreenWidth - Anim.Widgets_ScreenWidth >> 1;

            int ButtonMinX = Anim.Widgets_Button1MinX + WidgetsOffsetX;
            int ButtonMaxX = Anim.Widgets_Button1MaxX + WidgetsOffsetX;
            // This is (ButtonMinX + ButtonMaxX) >> 1, the horizontal centre of the button.
            int CenX = ButtonMinX + ButtonMaxX >> 1;

            int WidgetsOffsetY = Global.ScreenHeight - Anim.Widgets_ScreenHeight >> 1;

            int CenY = (Anim.Widgets_Button1MinY + Anim.Widgets_Button1MaxY >> 1) + WidgetsOffsetY;

            int MaxHeight = Anim.Widgets_Button1MaxY - Anim.Widgets_Button1MinY;

            int dy = Anim.Widgets_Button1MinY - Anim.Widgets_Button2MinY;
            for( int n = 0; n < NumMenuButtons; ++n ) {
                    int ButtonHeight = MaxHeight;
                    int ButtonFlashStartTime = MenuButtons_FlashStartTime[ n ];
                    // PaintMenuButton reads the shared MenuButton_* fields, so they are set for
                    // each button between the reset and the paint.
                    ResetMenuButtonParams();
                    if( GUITime - ButtonFlashStartTime < 10 ) {
                            MenuButton_FlashStartTime = ButtonFlashStartTime;
                    } else {
                            ButtonHeight = WidgetShowCalcHeight( MenuButtons_ShowIndex[ n ], MaxHeight );
                    }
                    // a height of zero means fully hidden
                    if( ButtonHeight != 0 ) {
                            int ButtonMinY = CenY - (ButtonHeight >> 1);
                            boolean ButtonEnabled = MenuButtons_Enabled[ n ];
                            // A disabled label is painted before the frame, so the frame draws
                            // over it. An enabled label is painted after, on top.
                            if( !ButtonEnabled && ButtonHeight == MaxHeight )
                                    PaintText( MenuButtons_Label[ n ], TitleFont, 'C', CenX, 'C', CenY );
                            MenuButton_Enabled = ButtonEnabled;
                            MenuButton_Selected = (n == SelMenuButtonIndex);
                            PaintMenuButton( ButtonMinX, ButtonMaxX, ButtonMinY, ButtonMinY + ButtonHeight );
                            if( ButtonEnabled && ButtonHeight == MaxHeight )
                                    PaintText( MenuButtons_Label[ n ], TitleFont, 'C', CenX, 'C', CenY );
                    }
                    CenY -= dy;
            }
        }

        /**
         * Style 0 reserves one line. Style 1 uses the height returned for the text wrapped to the
         * message box text width. Other styles keep the previous height. An existing show index is
         * not removed here.
         */
        static void AddMessageBox( String Text, int Style ) {
            MessageBoxText = Text;
            MessageBoxStyle = Style;
            switch( Style ) {
            case 0:
                MessageBoxTextHeight = ContentFont.getHeight();
                break;
            case 1:
                String msgText = GetMessageBoxText();
                // Only the return value is used here, and it becomes the wrapped text height.
                MessageBoxTextHeight = ContentFont.drawTextInRect( null, msgText, 0, Global.Res1, 0, 0, 0, Anim.MessageBox_TextMaxX - Anim.MessageBox_TextMinX, 0, 3 );
                break;
            }

            MessageBoxShowIndex = AddWidgetShow();
            MessageBoxIsPopup = false;
        }

        /**
         * The old box is removed first so its show index is released. The popup flag must be set
         * after AddMessageBox, because that method resets it to false.
         */
        static void AddPopupMessageBox( String Text, int Style ) {
                RemoveMessageBox();
                AddMessageBox( Text, Style );
                MessageBoxIsPopup = true;
        }

        static void RemoveMessageBox() {
            MessageBoxText = null;
            // Integer.MIN_VALUE marks that no show is held, so a second removal does nothing.
            if( MessageBoxShowIndex != Integer.MIN_VALUE ) {
                RemoveWidgetShow( MessageBoxShowIndex );
                MessageBoxShowIndex = Integer.MIN_VALUE;
            }
        }

        static boolean MessageBox_KeyDown( int Key ) {
                return HidePopupMessageBox( Key );
        }

        static boolean MessageBox_PointerDown() {
                // -1 is passed as the key so the screen can tell a pointer press from a key press.
                return HidePopupMessageBox( -1 );
        }
        
        static boolean HidePopupMessageBox( int Key ) {
                // Input is consumed only by a popup box whose show widget is still present;
                // ordinary boxes let input through.
                if( MessageBoxText != null && MessageBoxIsPopup && WidgetIsPresent(MessageBoxShowIndex) ) {
                        CurScreenHandleMessage( 23, Key, 0 );
                        return true;
                }
                return false;
        }

}

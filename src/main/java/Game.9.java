import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.YourCraftProfile;

public class Game {
	static int HelpPageId;
	static final String Awards_Info[]=new String[35];
	public static byte lastMusic = -1;
    public static byte playMusicNumber = 0;
    public static boolean volumeOn = false;
    public static boolean hasStylus= false;
    static short[] Awards_Anim;
	static boolean MenuButton_NewAward=false;
    static PackFont ContentFont;
    
    static int AwardsShowIndex;
	static int AwardsInfoShowIndex;
	static int AwardsReturnScreen=0;
	static int oldScreenId=0;
	
    static int SelAwardIndex;
	static int AwardsVisRange;
	static int AwardsAllRange;
	static int AwardsScrollPos;
	static int AwardsDragStartScrollPos;
	static boolean DragIsLocal;
	static int HelpReturnScreen=0;
	
    private static int goBackScreen = -1;

	private static boolean defAbout = false;
	private static boolean defAboutLeft = false;
	private static String[] defTxt = null;

	static int DragStartPointerY = Integer.MIN_VALUE;

	static boolean MenuButton_Selected = false;
	
	//----------------------------------------------------------------------------------------------
	static void AwardsScreen_HandleMessage( int MessageType , int Param1 , int Param2 )
	{
		// oldScreenId holds 16 only while this handler runs and is reset to 0 at the end. The
		// pointer-press branch returns early, so on that path it stays 16.
		oldScreenId=16;
		switch ( MessageType )
		{
			case 0:
			{
				AddScreenTitle( Strings.getProperty("awards") );
				//----------------------------
				//two different show indexes here: one for the scrolling award list [AwardsShowIndex],
				//one for the award info window [AwardsInfoShowIndex]
				//----------------------------
				AwardsShowIndex=AddWidgetShow();
				AwardsScrollPos=0;
				// Integer.MIN_VALUE means no list drag is in progress. The pointer-move and
				// pointer-release cases test for it.
				AwardsDragStartScrollPos=Integer.MIN_VALUE;
				SelAwardIndex=0;
				AwardsInfoShowIndex=AddWidgetShow();
				AddSwitches(YourCraftProfile.isEnabled()?12:0, 5);
				break;
			}
			case 9:
			{
				switch ( Param1 )
				{
					// Left and right step by one, so they cross row ends: 4 goes to 3. Up and down
					// step by a full row of 4. SelectAward ignores any result outside 0..34, so
					// keys at the edges do nothing.
					case 4 : SelectAward(SelAwardIndex-1); break;
					
					case 5 : SelectAward(SelAwardIndex+1); break;
					
					case 7 : SelectAward(SelAwardIndex-4); break;
					
					case 6 : SelectAward(SelAwardIndex+4); break;
				}
				break;
			}
			case 1:
			{
				AwardsReturnScreen=0;
				break;
			}
			//----
			case 5:
			{
				ChangeScreen(AwardsReturnScreen);
				break;
			}
			//----
			case 24:
			{
				// goBackScreen is set only for return screens 14, 3 and 13. Any other value keeps
				// its previous goBackScreen.
				if (AwardsReturnScreen == 14) {
					goBackScreen = 16;
				}else if (AwardsReturnScreen == 3) {
					goBackScreen = 16;
				}else if (AwardsReturnScreen == 13) {
					goBackScreen = 13;
				}
				ChangeScreen(30);
				break;
			}
			//----
			case 27:
			{
				goBackScreen = 13;
				ChangeScreen(30);
				break;
			}
			//----
			//----- Mouse ------
			//----
			case 15:
			{
				int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
				int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
				int ListBoxMinX=offsetX+Anim.AwardsScreen_ListBoxMinX;
				int ListBoxMaxX=offsetX+Anim.AwardsScreen_ListBoxMaxX;
				int ListBoxMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
				int ListBoxMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
				// The bounds are half-open. A press inside the list box records the scroll
				// position the drag starts from.
				if(ListBoxMinX<=Kbd.PointerX && Kbd.PointerX<ListBoxMaxX && ListBoxMinY<=Kbd.PointerY && Kbd.PointerY<ListBoxMaxY){
					AwardsDragStartScrollPos=AwardsScrollPos;
					return;
				}
				break;
			}
			//----
			case 16:
			{
				if (AwardsDragStartScrollPos != Integer.MIN_VALUE) {
					if (DragIsLocal == false) {
						if (AwardsVisRange < AwardsAllRange) {
							// The pointer's vertical travel is added one to one, then clamped to
							// 0..AllRange-VisRange. Example: start 20, pointer moved 30, AllRange
							// 300, VisRange 120 gives 50, and the maximum is 180. There is no
							// scrolling when everything fits.
							AwardsScrollPos= Global.Clamp( (AwardsDragStartScrollPos + (Kbd.PointerY - DragStartPointerY)), 0, AwardsAllRange - AwardsVisRange);
						}
					}
				}
				break;
			}
			//----
			case 17:
			{
				if (AwardsDragStartScrollPos != Integer.MIN_VALUE){
					// The sentinel is cleared before any test, so every release ends the drag,
					// whether or not it hits an award.
					AwardsDragStartScrollPos = Integer.MIN_VALUE;
					if (DragIsLocal == true) {
						
						int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
						int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
						
						int ListBoxMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
						int ListBoxMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
						if(ListBoxMinY<=Kbd.PointerY && Kbd.PointerY<ListBoxMaxY){
							int pointerAwardIndex = Integer.MIN_VALUE;
							
							int FullHeight    = Anim.AwardsScreen_AwardBox11MaxY - Anim.AwardsScreen_AwardBox11MinY;
							// This is the list's current animated height. Zero means it is hidden
							// and no hit test is done.
							int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
							if (ShowTempCount != 0) {
								int DeltaX       = Anim.AwardsScreen_AwardBox12MinX - Anim.AwardsScreen_AwardBox11MinX;
								int DeltaY       = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
								findAward:
								for (int AwardY=0; AwardY<9; AwardY++) {
									
									// This is the row centre, matching the paint code. Each later
									// row sits DeltaY further along, and the whole list shifts by
									// AwardsScrollPos.
									int ItemYTemp = ((Anim.AwardsScreen_AwardBox11MinY + Anim.AwardsScreen_AwardBox11MaxY) >> 1) + offsetY - (AwardY * DeltaY) + AwardsScrollPos;
									int ItemY = ItemYTemp - (ShowTempCount >> 1);
								    if ((ItemY <= Kbd.PointerY) && (Kbd.PointerY < ItemY + ShowTempCount)) {
									    for (int AwardX=0; AwardX<4; AwardX++) {
										    int AwardIndex = AwardX + AwardY*4;
										    // The grid has 9 x 4 = 36 cells for 35 awards, so the
										    // last cell of row 8 is skipped.
										    if (AwardIndex >= 35) break;
										    
									        int ItemMinX = offsetX + Anim.AwardsScreen_AwardBox11MinX + (AwardX * DeltaX);
									        int ItemMaxX = offsetX + Anim.AwardsScreen_AwardBox11MaxX + (AwardX * DeltaX);
									        // A negative offsetX means the screen is narrower than
									        // the layout. Columns are then rebuilt from the left
									        // edge, each 4 narrower than the box. Example: width
									        // 50 gives column 0 at -4..46 and column 1 at 50..100.
									        // This must stay identical to the paint code, or taps
									        // will miss the drawn buttons.
									        if (offsetX < 0) {
										        int ItemWidth = ItemMaxX - ItemMinX - 4;
										        ItemMinX = (AwardX * ItemWidth) + ((AwardX - 1) * 4);
										        ItemMaxX = ItemMinX + ItemWidth;
									        }
									        if ((ItemMinX <= Kbd.PointerX) && (Kbd.PointerX < ItemMaxX)) {
												pointerAwardIndex = AwardIndex;break findAward;
											}
										}
									}
								}
							}
							if (pointerAwardIndex!=Integer.MIN_VALUE){
								// Tapping the award that is already selected only scrolls it into
								// view.
								if (pointerAwardIndex==SelAwardIndex){
									EnsureSelAwardBoxIsVisible();
								}
								else
									SelectAward(pointerAwardIndex);
							}
						}
					}
				}
				break;
			}
			
			//
			//---PAINT---
			//
			case 10:
			{
				int offsetX=(Global.ScreenWidth-Anim.AwardsScreen_ScreenWidth)>>1;
				int offsetY=(Global.ScreenHeight-Anim.AwardsScreen_ScreenHeight)>>1;
				//--------------------------------------------------------------
				//   a w a r d s    b o x e s
				//--------------------------------------------------------------
				{
					int FullHeight    = Anim.AwardsScreen_AwardBox11MaxY - Anim.AwardsScreen_AwardBox11MinY;
					int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						//draw award buttons
						{
						    int DeltaX = Anim.AwardsScreen_AwardBox12MinX - Anim.AwardsScreen_AwardBox11MinX;
						    int DeltaY = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
                            int cMinY=offsetY+Anim.AwardsScreen_ListBoxMinY;
                            int cMaxY=offsetY+Anim.AwardsScreen_ListBoxMaxY;
                            // Vertical coordinates here count from the screen bottom, hence
                            // ScreenHeight - cMaxY. Award buttons are clipped to the list box, and
                            // the full-screen clip must be restored after the loop.
                            Global.Graphics2D.setClip(0, Global.ScreenHeight-cMaxY, Global.ScreenWidth, cMaxY-cMinY);
                            for (int AwardY=0; AwardY<9; AwardY++) {
								//----------------------------
								//center Y of the current row
								//----------------------------
							    int ItemYTemp = ((Anim.AwardsScreen_AwardBox11MinY + Anim.AwardsScreen_AwardBox11MaxY) >> 1) + offsetY - (AwardY * DeltaY) + AwardsScrollPos;
							    int ItemMinY = ItemYTemp - (ShowTempCount >> 1);
							    int ItemMaxY = ItemMinY+ShowTempCount;
							    // Rows whose vertical span does not overlap the list box are
							    // skipped entirely.
							    if (Math.max(ItemMinY,cMinY)<Math.min(ItemMaxY,cMaxY)){
									//----------------------------
								    for (int AwardX=0; AwardX<4; AwardX++) {
									    int AwardIndex = AwardX + AwardY*4;
									    if (AwardIndex >= 35) break;
									    
								        int ItemMinX = offsetX + Anim.AwardsScreen_AwardBox11MinX + (AwardX * DeltaX);
								        int ItemMaxX = offsetX + Anim.AwardsScreen_AwardBox11MaxX + (AwardX * DeltaX);

								        // Button flags are reset per award, so one award's
								        // selected or unlocked state cannot carry over to the
								        // next.
								        ResetMenuButtonParams();
								        //
								        //   p r e p a r e     p a r a m s
								        //
								        MenuButton_Selected = (AwardIndex == SelAwardIndex);
								        MenuButton_NewAward = Profile.Active.getAchievement(AwardIndex);
								        if (offsetX < 0) {
									        int ItemWidth = ItemMaxX - ItemMinX - 4;
									        ItemMinX = (AwardX * ItemWidth) + ((AwardX - 1) * 4);
									        ItemMaxX = ItemMinX + ItemWidth;
								        }
								        PaintMenuButton(ItemMinX,ItemMaxX,ItemMinY,ItemMaxY);
								        //--------------------------------------------------------------
								        if (ShowTempCount == FullHeight) {
								    	    //
								    	    //   m e d a l
								    	    //
								    	    AnimPlayer.SetPos( (ItemMinX+ItemMaxX)>>1, ((ItemMinY+ItemMaxY)>>1) );
								    	    AnimPlayer.Paint(Awards_Anim[AwardIndex],0);
								    	    if (!Profile.Active.getAchievement(AwardIndex)) {
								    	    	//
								        		//   l o c k
								    	    	//
								        		AnimPlayer.Paint(Anim.AwardLock, 0);
								        	}
								        }
									}
								}
							}
                            Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
						}
				    }
				}
				//
				//   s c r o l l    b a r
				//
				if (AwardsVisRange < AwardsAllRange) {
					int FullHeight    = Anim.AwardsScreen_ScrollBarMaxY - Anim.AwardsScreen_ScrollBarMinY;
					int ShowTempCount =   WidgetShowCalcHeight(AwardsShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						int ScrollMinX    = offsetX + Anim.AwardsScreen_ScrollBarMinX;
						int ScrollMaxX    = offsetX + Anim.AwardsScreen_ScrollBarMaxX;
						int ItemMinY      = (((Anim.AwardsScreen_ScrollBarMinY + Anim.AwardsScreen_ScrollBarMaxY) >> 1) + offsetY) - (ShowTempCount >> 1);
						int ItemMaxY      = ItemMinY+ShowTempCount;
						// On narrow screens the scroll bar is pinned to the right edge. It takes
						// its width from the book window's scroll bar.
						if (offsetX < 0) {
							//pin to the right screen edge
							ScrollMaxX = Global.ScreenWidth;
							ScrollMinX = ScrollMaxX - (Anim.BookWindow_ScrollBarMaxX - Anim.BookWindow_ScrollBarMinX);
						}
						PaintScrollBar(ScrollMinX, ScrollMaxX, ItemMinY, ItemMaxY, AwardsAllRange, AwardsVisRange, AwardsScrollPos);
					}
				}
				//--------------------------------------------------------------
				//  award information
				//--------------------------------------------------------------
				{
					int FullHeight    = (             Anim.AwardsScreen_InfoBoxMaxY - Anim.AwardsScreen_InfoBoxMinY); 
					int ShowTempCount = WidgetShowCalcHeight(AwardsInfoShowIndex, FullHeight); 
					if (ShowTempCount != 0) {
						int ItemMinX      =  offsetX +  Anim.AwardsScreen_InfoBoxMinX;
					    int ItemMaxX      =  offsetX +  Anim.AwardsScreen_InfoBoxMaxX;
					    int ItemMinY      =          ((Anim.AwardsScreen_InfoBoxMinY + Anim.AwardsScreen_InfoBoxMaxY) >> 1) - (ShowTempCount >> 1);
					    int ItemMaxY      =   ItemMinY + ShowTempCount;
					    
					    PaintWindow(ItemMinX,ItemMaxX,ItemMinY,ItemMaxY);
						//--------------------------------------------------------------
						if (ShowTempCount == FullHeight) {
							//
							//   t e x t
							//
						    String AwardInfoText;
						    AwardInfoText = Awards_Info[SelAwardIndex];
						    // A '|' at index 2 or later splits a centred title from the body text.
						    // Otherwise the whole string is drawn as body, one font height lower.
						    int Delimiter = Global.FindChar(AwardInfoText, '|');
						    if (Delimiter > 1) {
							    PaintText(AwardInfoText,0,Delimiter,ContentFont,'C',
							    		  offsetX+ ((Anim.AwardsScreen_InfoTextMinX + Anim.AwardsScreen_InfoTextMaxX) >> 1), 'T', Anim.AwardsScreen_InfoTextMaxY);
						        if (offsetX < 0) {
						    	    // On narrow screens the body spans the full width with 4-pixel
						    	    // margins.
						    	    ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, Delimiter + 1, AwardInfoText.length() - Delimiter - 1, 							    		 
    								 						   0, 4, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()), (Global.ScreenWidth-8), 
    								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
    								 						   20);
						         } else ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, Delimiter + 1, AwardInfoText.length() - Delimiter - 1, 							    	
        								 						   0, offsetX+ Anim.AwardsScreen_InfoTextMinX, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()), 
        								 						   Anim.AwardsScreen_InfoTextMaxX - Anim.AwardsScreen_InfoTextMinX, 
        								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
        								 						   20);
						    }
						    else {
						        if (offsetX < 0) {
						    	    ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, 0, AwardInfoText.length(), 							    		 
    								 						   0, 4, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()) - ContentFont.getHeight(), (Global.ScreenWidth-8), 
    								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
    								 						   20);
						        }			
						        else ContentFont.drawTextInRect(Global.Graphics2D, AwardInfoText, 0, AwardInfoText.length(), 							    		 
								 						   0, offsetX+ Anim.AwardsScreen_InfoTextMinX, Global.ScreenHeight - (Anim.AwardsScreen_InfoTextMaxY - ContentFont.getHeight()) - ContentFont.getHeight(), 
								 						   Anim.AwardsScreen_InfoTextMaxX - Anim.AwardsScreen_InfoTextMinX, 
								 						   Anim.AwardsScreen_InfoTextMaxY - Anim.AwardsScreen_InfoTextMinY, 
								 						   20);
						    }
						}
				    }
				}
				break;
			}
			default:
			{
				DefHandleScreenMessage( MessageType , Param1 , Param2 );
				break;
			}
		}
		oldScreenId=0;
	}
	//----------------------------------------------------------------------------------------------
	static void SelectAward( int AwardIndex )
	{
		// Out-of-range indexes are ignored, and both selection and scroll then stay unchanged.
		if ( (AwardIndex >= 0) && (AwardIndex < 35) )
		{
			SelAwardIndex=AwardIndex;
			EnsureSelAwardBoxIsVisible();
		}
	}
	//----------------------------------------------------------------------------------------------
	static void EnsureSelAwardBoxIsVisible()
	{
		// The scroll is pushed just far enough to show the selected row. Example: row 3, DeltaY
		// 40, lower term -10 and upper term 100 give the range 110..220. When the two limits
		// conflict, the min is applied last and wins.
		int SelAwardY    =  SelAwardIndex / 4;//award row-index of selected award
		int DeltaY       = Anim.AwardsScreen_AwardBox11MinY - Anim.AwardsScreen_AwardBox21MinY;
		AwardsScrollPos = Math.max(AwardsScrollPos, (Anim.AwardsScreen_ListBoxMinY - Anim.AwardsScreen_AwardBox11MinY) + (SelAwardY * DeltaY));
		AwardsScrollPos = Math.min(AwardsScrollPos, (Anim.AwardsScreen_ListBoxMaxY - Anim.AwardsScreen_AwardBox11MaxY) + (SelAwardY * DeltaY));
	}
    
	//----------------------------------------------------------------------------------------------
	static void InfoScreen_HandleMessage( int MessageType , int Param1 , int Param2 )
	{
		switch ( MessageType )
		{
			case 0:
			{
				AddScreenTitle( Strings.getProperty("information") );
				AddMenuButton( 0, Strings.getProperty("about_program"));
				AddMenuButton( 1, Strings.getProperty("help"));
				AddSwitches(4, 5);
				break;
			}
			//----
			case 5:
			{
				ChangeScreen(3);
				break;
			}
			//----
			case 7:
			{
				switch ( Param1 )
				{
					case 0: 
						ChangeScreen(18); 
			            break;
					
					case 1: 
					{
						//Статистика, track Lookhelp
						MyTrack("/Lookhelp", "track Lookhelp, kliknuli Spravka v glavnom menu");

						// Back from help then lands on screen 17, the same screen the about screen
						// returns to.
						HelpReturnScreen = 17;
						ChangeScreen(19); 
						break;
					}
				}
				break;
			}
			
			default:
			{
				DefHandleScreenMessage( MessageType , Param1 , Param2 );
				break;
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	static void AboutScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		switch (MessageType) {
		case 0:
		{
			AddScreenTitle(Strings.getProperty("about_program"));
			AddBookWindow();
			// The version string is wrapped in optional "." markers: one before it in the demo
			// build, one after it when isDefUp is true.
			SetBookPage(PackFont.format(Strings.getProperty("about_text"), new Object[] { (HCLib.isDemoVersion() ? ".":"")+Main.version+(HCLib.isDefUp() ? ".":"")}), false, false);
			
			Main.supportEnabled = false;

			if (defAbout && defAboutLeft)
				AddSwitches(8, 5);
			else
				AddSwitches(0, 5);

			break;
		}
		case 5: {
			
			// In this mode back exits the application. defTxt must be non-null here, and its
			// element 3, if present, is opened in the browser first.
			if (defAbout) {
				if (defTxt[3] !=null) Utils.openBrowser(defTxt[3]);
				Main.Exit();
			} else
			ChangeScreen(17);
            break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	} 
	
	//----------------------------------------------------------------------------------------------
	static void HelpScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		switch (MessageType) {
		case 0:
		{
			AddScreenTitle(Strings.getProperty("help"));
			AddBookWindow();
			SetHelpPage(0);
			AddSwitches(0, 5);
			break;
		}
		case 1:
		{
			HelpReturnScreen=0;
			break;
		}
		case 5: {
			ChangeScreen(HelpReturnScreen);
            break;
		}
		case 19:
		{
			// There are only pages 0..2. Previous on page 0 and next on page 2 are ignored.
			switch(HelpPageId){
				case 1:{ SetHelpPage(0); break;}
				case 2:{ SetHelpPage(1); break;}
			}
			break;
		}
		case 20:
		{
			switch(HelpPageId){
				case 0:{ SetHelpPage(1); break;}
				case 1:{ SetHelpPage(2); break;}
			}
			break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	} 
	
	//----------------------------------------------------------------------------------------------
	static void SetHelpPage(int PageId) 
	{
		String HelpText;
		switch(PageId){
			case 0:{ 
				// The two booleans are false exactly on the first and the last page, matching the
				// previous/next handling.
				HelpText=Strings.getProperty(hasStylus==true?"help_control_touch":"help_control"); 
				SetBookPage(HelpText, false, true);
				break;
			}
			case 1:{ 
				HelpText=Strings.getProperty("help_game_modes"); 
				SetBookPage(HelpText, true, true);
				break;
			}
			case 2:{ 
				HelpText=Strings.getProperty("help_bonuses"); 
				SetBookPage(HelpText, true, false);
				break;
			}
		}
		// The page id is stored even for an unknown PageId, which leaves the book page unchanged.
		HelpPageId=PageId;
	}
	
	//----------------------------------------------------------------------------------------------
	static void SettingsScreen_HandleMessage(int MessageType,int Param1,int Param2)
	{
		switch (MessageType) {
		case 0:
		{
			AddScreenTitle(Strings.getProperty("settings"));
			AddMenuButton( 1, Strings.getProperty("profile"));
			AddMenuButton( 2, Strings.getProperty("sound_toggle"), volumeOn);
			if(Strings.isMultilang())AddMenuButton( 5, Strings.getProperty("LANG"));
			AddSwitches(4, 5);
            break;
		}
		case 5: {
			ChangeScreen(3);
            break;
		}
		case 7:
		{
			switch ( Param1 )
			{
				case 1: ChangeScreen(21); break;
	
				case 2:{
					// The toggle is saved before music starts or stops, so the stored value
					// matches even if playback fails.
					volumeOn = !volumeOn;
					HCLib.setGlobalProperty("volumeOn", volumeOn);
					HCLib.saveGlobalProperties();
					if (volumeOn) playMusic((byte)0,-1);
					else stopMusic(Game.lastMusic);
					playMusicNumber = 0; SetMenuButtonEnabled(2, volumeOn); break;
				}
				case 5: {
					 // Marks the settings screen as the one being left before the language screen
					 // opens.
					 oldScreenId=20;
					 ChangeScreen(29); break;
				}
			}
			break;
		}
		default: DefHandleScreenMessage(MessageType,Param1,Param2); break;
		}
	} 
}

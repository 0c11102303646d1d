// Book window pointer handling, widget show states and their transitions, the interlace wipe,
// the count pane, the score multiplier display and the menu button painting.
// Members used here that are declared in other parts of the class:
//   static void CurScreenHandleMessage(int MessageType, int Param1, int Param2)
//   static void StartNewScreen()
//   static void MessageBox_WidgetDisappeared(int ShowIndex)
//   static void PaintTiledRect(int MinX, int MinY, int Width, int Height, int TileAnim)
//   static int ReverseAnim(int Anim1Time, int Anim1Duration, int Anim2Duration)
//   static void PaintTextBuf(PackFont Font, char XAnchor, int x, char YAnchor, int y)
public class Game
{
	private static final int SCREEN_MESSAGE_TYPE_BOOK_PREV_PAGE_BUTTON_PRESSED = 19;

	private static final int SCREEN_MESSAGE_TYPE_BOOK_NEXT_PAGE_BUTTON_PRESSED = 20;

	private static final int STATE_NULL = 0;

	private static final int STATE_HIDDEN = 1;

	private static final int STATE_APPEAR = 2;

	private static final int STATE_SHOWN = 3;

	private static final int STATE_DISAPPEAR = 4;

	private static final int INTERLACE_HIDDEN = 0;

	private static final int INTERLACE_APPEARING = 1;

	private static final int INTERLACE_SHOWN = 2;

	private static final int INTERLACE_HIDING = 3;

	private static final int INTERLACE_DURATION = 12;

	static private final int WIDGET_NULL = 0;

	static private final int WIDGET_HIDDEN = 1;

	static private final int WIDGET_APPEARING = 2;

	static private final int WIDGET_SHOWN = 3;

	static private final int WIDGET_HIDING = 4;

	static private final int WIDGETSHOW_NUM = 9;

	static private final int WIDGET_DISAPPEAR_DURATION = 5;

	static private final int WIDGET_APPEAR_DURATION = 7;

	static private final int WIDGET_APPEAR_SEQ_STEP = 2;

	static boolean BookPrevPageButtonIsShown;

	static boolean BookNextPageButtonIsShown;

	static int PageScrollPos;

	static int PageDragStartScrollPos;

	static int GUITime = 0;

	static int WidgetAppearStartTime = Integer.MIN_VALUE;

	static final byte[] WidgetShows_State = new byte[WIDGETSHOW_NUM];

	static final int[] WidgetShows_StateStartTime = new int[WIDGETSHOW_NUM];

	static final int[] WidgetShows_UpdateTime = new int[WIDGETSHOW_NUM];

	static boolean DragIsLocal;

	static int PageAllHeight;

	static int PageVisHeight;

	static String PageText = null;

	static int CountPaneState = STATE_NULL;

	static int CountPaneStateStartTime = 0;

	static int CountPaneUpdateTime = Integer.MIN_VALUE;

	static int CountPaneShowCount;

	static int ScoreMultState = STATE_NULL;

	static int ScoreMultStateStartTime = 0;

	static boolean MenuButton_Enabled = true;

	static boolean MenuButton_Selected = false;

	static int MenuButton_FlashStartTime = Integer.MIN_VALUE;

	static boolean MenuButton_NewAward = false;

	static int InterlaceState;

	static int InterlaceStateStartTime;

	static int InterlaceUpdateTime = Integer.MIN_VALUE;

	static int CurScreenId;

	static int oldScreenId;

	static int DragStartPointerY = Integer.MIN_VALUE;

	static PackFont ScoreFont;

	static boolean BookWindow_PointerDown()
	{
		if (PageText != null)
		{
			// The window is centred horizontally and sits on the bottom edge of the screen.
			int BookWindowRectX = (Global.ScreenWidth - Anim.BookWindow_ScreenWidth) >> 1;
			int BookWindowRectY = (Global.ScreenHeight - Anim.BookWindow_ScreenHeight);

			if (Game.BookPrevPageButtonIsShown)
			{
				int aX = BookWindowRectX + Anim.BookWindow_PrevPageButtonHitBoxMinX;
				int aY = BookWindowRectY + Anim.BookWindow_PrevPageButtonHitBoxMinY;
				int bX = BookWindowRectX + Anim.BookWindow_PrevPageButtonHitBoxMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_PrevPageButtonHitBoxMaxY;

				// Hit boxes include their min edge and exclude their max edge. The previous-page
				// button is tested first, so it wins where it overlaps the next-page button or the
				// content.
				if (aX <= Kbd.PointerX && Kbd.PointerX < bX
						&& aY <= Kbd.PointerY && Kbd.PointerY < bY)
				{
					CurScreenHandleMessage(
							SCREEN_MESSAGE_TYPE_BOOK_PREV_PAGE_BUTTON_PRESSED,
							0, 0);
					return true;
				}
			}

			if (Game.BookNextPageButtonIsShown)
			{
				int aX = BookWindowRectX + Anim.BookWindow_NextPageButtonHitBoxMinX;
				int aY = BookWindowRectY + Anim.BookWindow_NextPageButtonHitBoxMinY;
				int bX = BookWindowRectX + Anim.BookWindow_NextPageButtonHitBoxMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_NextPageButtonHitBoxMaxY;

				if (aX <= Kbd.PointerX && Kbd.PointerX < bX
						&& aY <= Kbd.PointerY && Kbd.PointerY < bY)
				{
					CurScreenHandleMessage(
							SCREEN_MESSAGE_TYPE_BOOK_NEXT_PAGE_BUTTON_PRESSED,
							0, 0);
					return true;
				}
			}

			{
				int aX = BookWindowRectX + Anim.BookWindow_ContentMinX;
				int aY = BookWindowRectY + Anim.BookWindow_ContentMinY;
				int bX = BookWindowRectX + Anim.BookWindow_ContentMaxX;
				int bY = BookWindowRectY + Anim.BookWindow_ContentMaxY;

				// A press on the content is consumed even when the page fits and no drag is armed;
				// scrolling is armed only when the text is taller than the visible area.
				if (aX < bX && aY < bY && aX <= Kbd.PointerX
						&& Kbd.PointerX < bX && aY <= Kbd.PointerY
						&& Kbd.PointerY < bY)
				{
					if (PageVisHeight < PageAllHeight)
					{
						PageDragStartScrollPos = PageScrollPos;
					}
					return true;
				}
			}
		}
		return false;
	}

	static boolean BookWindow_PointerDrag()
	{
		// Integer.MIN_VALUE in PageDragStartScrollPos means no drag is in progress.
		if (PageText != null && PageDragStartScrollPos != Integer.MIN_VALUE)
		{
			// A local drag is still consumed but leaves the scroll position alone.
			if (!DragIsLocal)
			{
				// The scroll position moves by the same amount and in the same direction as the
				// pointer since the drag started, and is held between 0 and PageAllHeight -
				// PageVisHeight.
				int pos = PageDragStartScrollPos
						+ (Kbd.PointerY - DragStartPointerY);
				int maxScrollPos = PageAllHeight - PageVisHeight;
				PageScrollPos = Global.Clamp(pos, 0, maxScrollPos);
			}
			return true;
		}
		return false;
	}

	static boolean BookWindow_PointerUp()
	{
		if (PageText != null && PageDragStartScrollPos != Integer.MIN_VALUE)
		{
			PageDragStartScrollPos = Integer.MIN_VALUE;
			return true;
		}
		return false;
	}

	static void MarkAnimsForBookWindow()
	{
		AnimPlayer.Mark(Anim.BookWindow, 1);
		AnimPlayer.Mark(AM.Score1Body, 1);
		AnimPlayer.Mark(AM.Score2Body, 1);
		AnimPlayer.Mark(AM.Score3Body, 1);

		AnimPlayer.Mark(AM.WeaponBody, 1);
		AnimPlayer.Mark(AM.GodModeBody, 1);
		AnimPlayer.Mark(AM.FastShootBody, 1);
		AnimPlayer.Mark(AM.Armor1Body, 1);

		AnimPlayer.Mark(AM.Armor2Body, 1);
		AnimPlayer.Mark(AM.Armor3Body, 1);
		AnimPlayer.Mark(AM.LifeBody, 1);
		AnimPlayer.Mark(AM.Health1Body, 1);

		AnimPlayer.Mark(AM.Health2Body, 1);
		AnimPlayer.Mark(AM.Health3Body, 1);
		AnimPlayer.Mark(AM.UltimateBody, 1);
	}

	// Takes the first free slot; consecutive widgets appear staggered while
	// WidgetAppearStartTime is set.
	static int AddWidgetShow()
	{
		for (int i = 0;; i++)
		{
			if (Game.WidgetShows_State[i] == WIDGET_NULL)
			{
				Game.WidgetShows_State[i] = WIDGET_HIDDEN;
				Game.WidgetShows_StateStartTime[i] = Game.GUITime;
				if (Game.WidgetAppearStartTime != Integer.MIN_VALUE)
				{
					Game.WidgetShows_UpdateTime[i] = Game.WidgetAppearStartTime;
					Game.WidgetAppearStartTime += WIDGET_APPEAR_SEQ_STEP;
				}
				else
				{
					Game.WidgetShows_UpdateTime[i] = Game.GUITime;
				}
				return i;
			}
		}
	}

	static void RemoveWidgetShow(int WidgetShowIndex)
	{
		Game.WidgetShows_State[WidgetShowIndex] = WIDGET_NULL;
	}

	static void RemoveAllWidgetShows()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			Game.WidgetShows_State[i] = WIDGET_NULL;
		}
	}

	static boolean WidgetIsPresent(int WidgetShowIndex)
	{
		int state = Game.WidgetShows_State[WidgetShowIndex];
		return state == WIDGET_APPEARING || state == WIDGET_SHOWN;
	}

	static void HideWidgets()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			if (Game.WidgetShows_State[i] != WIDGET_NULL)
			{
				HideWidget(i);
			}
		}
		// Runs even if nothing was visible, so calling this with every slot already hidden or
		// empty starts the new screen at once.
		CheckWidgetsHidden();
	}

	static void HideWidget(int WidgetShowIndex)
	{
		int i = WidgetShowIndex;
		switch (Game.WidgetShows_State[i])
		{
		case Game.WIDGET_APPEARING:
		{
			int time = Game.GUITime - Game.WidgetShows_StateStartTime[i];
			// Converts the elapsed appear time into the matching point of the shorter disappear
			// animation and backdates the start time, so the height shrinks from where it is
			// rather than jumping to full.
			time = ReverseAnim(time, WIDGET_APPEAR_DURATION,
					WIDGET_DISAPPEAR_DURATION);
			Game.WidgetShows_State[i] = Game.WIDGET_HIDING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime - time;
			Game.WidgetShows_UpdateTime[i] = Game.GUITime - time
					+ WIDGET_DISAPPEAR_DURATION;
		}
			break;

		case Game.WIDGET_SHOWN:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_HIDING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
			Game.WidgetShows_UpdateTime[i] = Game.GUITime
					+ WIDGET_DISAPPEAR_DURATION;

		}
			break;

		case Game.WIDGET_HIDDEN:
		{
			// Cancels the appear time AddWidgetShow scheduled; the slot stays HIDDEN and so counts
			// as hidden for CheckWidgetsHidden.
			Game.WidgetShows_UpdateTime[i] = Integer.MIN_VALUE;
		}
			break;
		}
	}

	static void UpdateWidgetShow(int WidgetShowIndex)
	{
		int i = WidgetShowIndex;
		switch (Game.WidgetShows_State[i])
		{
		case Game.WIDGET_APPEARING:
		{
			// No new update time is set; the one that ended the appear animation is left as it is.
			Game.WidgetShows_State[i] = Game.WIDGET_SHOWN;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
		}
			break;

		case Game.WIDGET_HIDING:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_HIDDEN;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;
			// Runs before the message box is told, so when this was the last visible widget
			// StartNewScreen has already been called by the time MessageBox_WidgetDisappeared
			// runs.
			CheckWidgetsHidden();
			MessageBox_WidgetDisappeared(i);
		}
			break;

		case Game.WIDGET_HIDDEN:
		{
			Game.WidgetShows_State[i] = Game.WIDGET_APPEARING;
			Game.WidgetShows_StateStartTime[i] = Game.GUITime;

			Game.WidgetShows_UpdateTime[i] = Game.GUITime
					+ WIDGET_APPEAR_DURATION;

		}
			break;
		}
	}

	/**
	 * Starts the new screen only when every slot is HIDDEN or NULL, which includes the case of no
	 * widgets at all.
	 */
	static void CheckWidgetsHidden()
	{
		for (int i = 0; i < WIDGETSHOW_NUM; i++)
		{
			switch (Game.WidgetShows_State[i])
			{
			case WIDGET_HIDDEN:
			case WIDGET_NULL:
				break;

			default:
				return;
			}
		}
		StartNewScreen();
	}

	/**
	 * Empty slots fall through the switch and report a height of 0.
	 */
	static int WidgetShowCalcHeight(int WidgetShowIndex, int fullHeight)
	{
		int i = WidgetShowIndex;
		int height = 0;
		switch (Game.WidgetShows_State[i])
		{
		case WIDGET_HIDDEN:
		{
			height = 0;
		}
			break;

		case WIDGET_HIDING:
		{
			height = Global.Lerp(fullHeight, 0, Game.GUITime
					- Game.WidgetShows_StateStartTime[i],
					WIDGET_DISAPPEAR_DURATION);
		}
			break;

		case WIDGET_APPEARING:
		{
			height = Global.Lerp(0, fullHeight, Game.GUITime
					- Game.WidgetShows_StateStartTime[i], WIDGET_APPEAR_DURATION);
		}
			break;

		case WIDGET_SHOWN:
		{
			height = fullHeight;
		}
			break;
		}
		return height;
	}

	static int WidgetShowShownTime(int WidgetShowIndex)
	{
		return Game.GUITime - Game.WidgetShows_StateStartTime[WidgetShowIndex];
	}

	static void HideInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_APPEARING:
		{
			int time = Game.GUITime - Game.InterlaceStateStartTime;
			// The appear and hide durations are equal, so the reversal keeps the wipe position and
			// only turns its direction.
			time = ReverseAnim(time, INTERLACE_DURATION, INTERLACE_DURATION);
			Game.InterlaceState = INTERLACE_HIDING;
			Game.InterlaceStateStartTime = Game.GUITime - time;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;

		case INTERLACE_SHOWN:
		{
			Game.InterlaceState = INTERLACE_HIDING;
			Game.InterlaceStateStartTime = Game.GUITime;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;
		}
	}

	static void ShowInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_HIDING:
		{
			int time = Game.GUITime - Game.InterlaceStateStartTime;
			time = ReverseAnim(time, INTERLACE_DURATION, INTERLACE_DURATION);
			Game.InterlaceState = INTERLACE_APPEARING;
			Game.InterlaceStateStartTime = Game.GUITime - time;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;

		case INTERLACE_HIDDEN:
		{
			Game.InterlaceState = INTERLACE_APPEARING;
			Game.InterlaceStateStartTime = Game.GUITime;
			Game.InterlaceUpdateTime = Game.InterlaceStateStartTime
					+ INTERLACE_DURATION;
		}
			break;
		}
	}

	static void UpdateInterlace()
	{
		int time = Game.GUITime;
		switch (Game.InterlaceState)
		{
		case INTERLACE_APPEARING:
		{
			Game.InterlaceState = INTERLACE_SHOWN;
			Game.InterlaceStateStartTime = time;
		}
			break;

		case INTERLACE_HIDING:
		{
			Game.InterlaceState = INTERLACE_HIDDEN;
			Game.InterlaceStateStartTime = time;
		}
			break;
		}
	}

	// Two rows of tiles slide in from opposite screen edges, interleaved by half a stride.
	static void PaintInterlace()
	{
		switch (Game.InterlaceState)
		{
		case INTERLACE_HIDDEN:
			break;
		default:
		{
			int x;
			switch (Game.InterlaceState)
			{
			case INTERLACE_APPEARING:
			{
				int time = Game.GUITime - Game.InterlaceStateStartTime;

				x = Global.Lerp(0, Global.ScreenWidth, time, INTERLACE_DURATION);
			}
				break;
			case INTERLACE_HIDING:
			{
				int time = Game.GUITime - Game.InterlaceStateStartTime;

				x = Global.Lerp(Global.ScreenWidth, 0, time, INTERLACE_DURATION);
			}
				break;
			case INTERLACE_SHOWN:
			{
				x = Global.ScreenWidth;
			}
				break;
			default:
			{
				x = 0;
			}
			}

			// Rounds up so a partly covered row or column still gets a tile; with a tile width of
			// 16 and x of 40 this gives 3 columns. The shift must be log2 of the tile size for
			// this to hold.
			int numTilesY = (Global.ScreenHeight + Anim.InterlaceTile_Height - 1)
					>> Anim.InterlaceTile_HeightShift;
			int numTilesX = (x + Anim.InterlaceTile_Width - 1)
					>> Anim.InterlaceTile_WidthShift;

			for (int ty = 0; ty < numTilesY; ty++)
			{
				int tile_y = ty << Anim.InterlaceTile_HeightShift;
				for (int tx = 0; tx < numTilesX; tx++)
				{
					int tile_x = x - (tx << Anim.InterlaceTile_WidthShift)
							- Anim.InterlaceTile_Width;
					AnimPlayer.SetPos(tile_x, tile_y);
					AnimPlayer.Paint(Anim.InterlaceTile, 0);
				}
			}

			// Both sets use the same column count, so they cover the same width from opposite
			// edges.
			x = Global.ScreenWidth - x;

			for (int ty = 0; ty < numTilesY; ty++)
			{
				int tile_y = (ty << Anim.InterlaceTile_HeightShift)
						+ (Anim.InterlaceTile_Stride >> 1);
				for (int tx = 0; tx < numTilesX; tx++)
				{
					int tile_x = (tx << Anim.InterlaceTile_WidthShift) + x;
					AnimPlayer.SetPos(tile_x, tile_y);
					AnimPlayer.Paint(Anim.InterlaceTile, 0);
				}
			}
		}
		}
	}

	static void InitMapWidgets()
	{
		InitCountPane();
	}

	static void TermMapWidgets()
	{
		TermScoreMult();
		TermCountPane();
	}

	static void InitCountPane()
	{
		Game.CountPaneState = Game.STATE_HIDDEN;
		Game.CountPaneStateStartTime = Game.GUITime;
		Game.CountPaneShowCount = 0;
	}

	static void TermCountPane()
	{
		Game.CountPaneState = Game.STATE_NULL;
		Game.CountPaneStateStartTime = Game.GUITime;
		Game.CountPaneUpdateTime = Integer.MIN_VALUE;
	}

	/**
	 * Reference counted: only the first show starts the appear animation and only the matching
	 * last hide starts packing, so every show must be paired with exactly one hide.
	 */
	static void ShowCountPane()
	{
		if (Game.CountPaneShowCount == 0)
		{
			Game.CountPaneState = Game.STATE_APPEAR;
			Game.CountPaneStateStartTime = Game.GUITime;
			int dt = Anim.HUD_CountPaneUnpackDuration;
			Game.CountPaneUpdateTime = Game.CountPaneStateStartTime + dt;
		}
		Game.CountPaneShowCount++;
	}

	static void HideCountPane()
	{
		Game.CountPaneShowCount--;
		if (Game.CountPaneShowCount == 0)
		{
			Game.CountPaneState = Game.STATE_DISAPPEAR;
			Game.CountPaneStateStartTime = Game.GUITime;
			int dt = Anim.HUD_CountPanePackDuration;
			Game.CountPaneUpdateTime = Game.CountPaneStateStartTime + dt;
		}
	}

	static void UpdateCountPane()
	{
		switch (Game.CountPaneState)
		{
		case Game.STATE_APPEAR:
		{
			Game.CountPaneState = Game.STATE_SHOWN;
			Game.CountPaneStateStartTime = Game.GUITime;
		}
			break;

		case Game.STATE_DISAPPEAR:
		{
			Game.CountPaneState = Game.STATE_HIDDEN;
			Game.CountPaneStateStartTime = Game.GUITime;
		}
			break;
		}
	}

	static void PaintCountPane()
	{
		if (Game.CountPaneState == Game.STATE_HIDDEN)
		{
			return;
		}
		int frameIndex = 0;
		switch (Game.CountPaneState)
		{
		case Game.STATE_APPEAR:
		{
			int time = Game.GUITime - Game.CountPaneStateStartTime;
			// Plays the unpack frames by elapsed ticks; the shown frame is the one right after the
			// last unpack frame.
			frameIndex = time + Anim.HUD_CountPaneUnpackStart;
		}
			break;

		case Game.STATE_SHOWN:
		{
			frameIndex = Anim.HUD_CountPaneUnpackStart
					+ Anim.HUD_CountPaneUnpackDuration;
		}
			break;

		case Game.STATE_DISAPPEAR:
		{
			int time = Game.GUITime - Game.CountPaneStateStartTime;
			frameIndex = time + Anim.HUD_CountPanePackStart;
		}
			break;
		}
		{
			AnimPlayer.SetPos(0 + Global.ScreenWidth - Anim.HUD_ScreenWidth,
					0 + Global.ScreenHeight - Anim.HUD_ScreenHeight);
			AnimPlayer.Paint(Anim.HUD, frameIndex);
			// The count text is drawn only while unpacking or shown, never while packing.
			if (Game.CountPaneState == Game.STATE_APPEAR
					|| Game.CountPaneState == Game.STATE_SHOWN)
			{
				AnimPlayer.GetRect(Anim.HUD, Anim.HUD_CountText, frameIndex);

				int x1 = Global.Res1;
				int x2 = Global.Res2;
				int y1 = Global.Res3;
				int y2 = Global.Res4;

				Global.TextBuf_Reset();
				Map.WriteCountPaneText();
				int x = (x1 + x2) >> 1;
				int y = (y1 + y2) >> 1;
				PaintTextBuf(Game.ScoreFont, 'C', x, 'C', y);
			}
		}
	}

	static void TermScoreMult()
	{
		Game.ScoreMultState = Game.STATE_NULL;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void ShowScoreMultX2()
	{
		// States 1, 2 and 3 stand for the x2, x3 and x4 multipliers; PaintScoreMult draws each
		// only until its animation duration has passed, after which nothing is drawn until the
		// next show.
		Game.ScoreMultState = 1;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void ShowScoreMultX3()
	{
		Game.ScoreMultState = 2;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void ShowScoreMultX4()
	{
		Game.ScoreMultState = 3;
		Game.ScoreMultStateStartTime = Game.GUITime;
	}

	static void PaintScoreMult()
	{
		int time;
		switch (Game.ScoreMultState)
		{
		case 3:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX4_Duration)
			{
				// Multiplying before dividing keeps precision: a screen height of 320 gives 1600 /
				// 6 = 266.
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX4, Anim.ScoreMultX4_Start + time);
			}
		}
			break;

		case 2:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX3_Duration)
			{
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX3, Anim.ScoreMultX3_Start + time);
			}
		}
			break;

		case 1:
		{
			time = Game.GUITime - Game.ScoreMultStateStartTime;
			if (time < Anim.ScoreMultX2_Duration)
			{
				AnimPlayer.SetPos(
						(0 + (Global.ScreenWidth >> 1)),
						(0 + (Global.ScreenHeight * 5) / 6));
				AnimPlayer.Paint(Anim.ScoreMultX2, Anim.ScoreMultX2_Start + time);
			}
		}
			break;
		}
	}

	static void ResetMenuButtonParams()
	{
		MenuButton_Enabled = true;
		MenuButton_Selected = false;
		Game.MenuButton_FlashStartTime = Integer.MIN_VALUE;
		Game.MenuButton_NewAward = false;
	}

	static void PaintMenuButton(int x1, int x2, int y1, int y2)
	{
		int selState;
		if (!Game.MenuButton_NewAward)
		{
			// Align the vertical bounds to half the interlace stride.
			int shift = Anim.InterlaceTile_StrideShift - 1;

			y1 = (y1 >> shift) << shift;
			y2 = (y2 >> shift) << shift;
			y2 += Anim.InterlaceTile_Stride >> 2;
		}
		if (Game.MenuButton_FlashStartTime != Integer.MIN_VALUE)
		{
			// Alternates every 2 ticks between the flash look and the selected look for as long as
			// the flash start time is set.
			int time = Game.GUITime - Game.MenuButton_FlashStartTime;
			time /= 2;

			time &= 0x01;
			if (time == 0)
			{
				selState = 2;
			}
			else if (time == 1)
			{
				selState = 1;
			}
			else
			{
				selState = 0;
			}
		}
		else if (Game.CurScreenId == 23
				|| Game.CurScreenId == 29)
		{
			// Selection is shown only on screens 23 and 29; elsewhere the button paints as normal
			// unless flashing.
			selState = Game.MenuButton_Selected ? 1 : 0;
		}
		else
		{
			selState = 0;
		}
		int color;
		short areaTile;
		switch (selState)
		{
		case 1:
		{
			if (Game.MenuButton_Enabled)
			{
				color = Anim.MenuButton_EnabledSelectedFrameColor;
				areaTile = Anim.MenuButtonEnabledSelectedAreaTile;
			}
			else
			{
				color = Anim.MenuButton_DisabledSelectedFrameColor;
				areaTile = Anim.MenuButtonDisabledSelectedAreaTile;
			}
		}
			break;

		case 2:
		{
			color = Anim.MenuButton_FlashFrameColor;
			areaTile = Anim.MenuButtonFlashAreaTile;
		}
			break;

		case 0:
		default:
		{
			if (Game.MenuButton_Enabled)
			{
				color = Anim.MenuButton_EnabledNormalFrameColor;
				areaTile = Anim.MenuButtonEnabledNormalAreaTile;
			}
			else
			{
				color = Anim.MenuButton_DisabledNormalFrameColor;
				areaTile = Anim.MenuButtonDisabledNormalAreaTile;
			}
		}
		}
		if (Game.MenuButton_NewAward)
		{
			// A new award overrides only the frame colour; the fill tile still follows the
			// selection state.
			color = Anim.AwardsScreen_NewAwardFrameColor;
		}
		Global.Graphics2D.setColor(color);
		int frameWidth = x2 - x1;
		int frameHeight = y2 - y1;
		int frameThickness = Anim.MenuButton_FrameThickness;
		int fillWidth = frameWidth - 2 * frameThickness;
		int fillHeight = frameHeight - 2 * frameThickness;

		// Except when oldScreenId is 16, a button reaching past the screen is clipped to it;
		// screen 6 keeps a 16-pixel margin on the right.
		if (oldScreenId != 16
				&& (x1 < 0 || x2 > Global.ScreenWidth))
		{
			if (x1 < 0)
			{
				x1 = 0;
			}
			if (x2 > Global.ScreenWidth)
			{
				if (oldScreenId == 6)
				{
					x2 = Global.ScreenWidth - 16;
				}
				else
				{
					x2 = Global.ScreenWidth;
				}
			}
			// Mirrors the left inset on the right so a clipped button stays centred: x1 of 10
			// gives x2 of ScreenWidth - 10.
			if ((x2 == Global.ScreenWidth) && (x1 > 0))
			{
				x2 = Global.ScreenWidth - x1;
			}
			frameWidth = x2 - x1;
			fillWidth = frameWidth - 2 * frameThickness;
		}
		// When the frame leaves no room for a fill, the whole button is one solid rectangle in the
		// frame colour.
		if (fillWidth <= 0 || fillHeight <= 0)
		{
			// y values count upwards from the bottom of the screen, so each rectangle's top is
			// ScreenHeight minus its upper y.
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - y2, frameWidth,
					frameHeight);
		}
		else
		{
			// This strip is the frame edge at the bottom of the screen; the one drawn from
			// ScreenHeight - y2 is the top edge.
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - (y1 + frameThickness),
					frameWidth, frameThickness);
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - (y2 - frameThickness),
					frameThickness, fillHeight);
			Global.Graphics2D.fillRect(x2 - frameThickness, Global.ScreenHeight
					- (y2 - frameThickness), frameThickness, fillHeight);
			Global.Graphics2D.fillRect(x1, Global.ScreenHeight - y2, frameWidth,
					frameThickness);
			// The fill is given unflipped y coordinates, unlike the fillRect calls above.
			PaintTiledRect(x1 + frameThickness, y1 + frameThickness, fillWidth,
					fillHeight, areaTile);
		}
	}
}

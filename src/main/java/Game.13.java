public class Game
{
		
	static PackFont ContentFont;
	
	static int PageScrollPos;
	static int PageVisHeight;
	static int PageAllHeight;
	static int PageDragStartScrollPos;
	
	static int GUITime;
	
	static boolean BookPrevPageButtonIsShown;
	static boolean BookNextPageButtonIsShown;
	
	static boolean MessageBoxIsPopup;
	
	// text of the current book page
	static String PageText;
	
	static int PageTitleTextStart;
	static int PageTitleTextLen;
	
	// items: 0 = centered line {start, len}, 1 = paragraph {start, len, height}, 2 = anim {animId}
	static int PageItemsEnd;
	/**
	 * Items are packed back to back with different sizes: type 0 takes 3 shorts, type 1 takes 4
	 * and type 2 takes 2. Any reader must advance by the size of each item's type.
	 */
	static final short[] PageItems = new short[117];
	
	static String MessageBoxText;
	
	static int MessageBoxTextHeight;
	static int MessageBoxShowIndex = Integer.MIN_VALUE;
    static int MessageBoxStyle;
	
	static void MessageBox_WidgetDisappeared(int ShowIndex)
	{
		if(MessageBoxText != null && MessageBoxIsPopup)
		{
			// Only a popup box is removed, and only when the widget that disappeared is its own.
			if(MessageBoxShowIndex == ShowIndex)
			{
				RemoveMessageBox();
			}
		}
	}
	
	static void PaintMessageBox()
	{
		if(MessageBoxText == null)
		{
			return;
		}
		
		// calc window height
		final int windowMinHeight = (Anim.MessageBox_TextMinY - Anim.MessageBox_WindowMinY) + MessageBoxTextHeight + (Anim.MessageBox_WindowMaxY - Anim.MessageBox_TextMaxY);
		final int windowHeight = WidgetShowCalcHeight(MessageBoxShowIndex, windowMinHeight);
		// A height of 0 means nothing is shown yet. The text is painted only once the window
		// reaches its full height.
		if(windowHeight == 0)
		{
			return;
		}

		// calc window coordinates
		final int windowMinX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_WindowMinX;
		final int windowMaxX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_WindowMaxX;
		
		// The window is centered vertically. With a screen height of 320 and a window height of
		// 100, it spans 110..210.
		final int windowMinY = (Global.ScreenHeight >> 1) - (windowHeight >> 1);
		final int windowMaxY = windowMinY + windowHeight;
		
		PaintWindow(windowMinX, windowMaxX, windowMinY, windowMaxY);
		if(windowHeight == windowMinHeight)
		{
			// full window height
			final String str = GetMessageBoxText();
			// Res1 is read right away, because other calls such as ScanPageItem overwrite it.
			final int charsCount = Global.Res1;
			
			final int textY = windowMaxY - (Anim.MessageBox_WindowMaxY - Anim.MessageBox_TextMaxY);
			if(MessageBoxStyle == 0)
			{
				final int textX = ((Anim.MessageBox_TextMinX + Anim.MessageBox_TextMaxX) >> 1) + ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1);
				PaintText(str, 0, charsCount, ContentFont, 'C', textX, 'T', textY);
			}
			else if(MessageBoxStyle == 1)
			{
				// caution: using of Graphics
				final int textMinX = ((Global.ScreenWidth - Anim.MessageBox_ScreenWidth) >> 1) + Anim.MessageBox_TextMinX;
				final int textWidth = Anim.MessageBox_TextMaxX - Anim.MessageBox_TextMinX;
				
				// ScreenHeight - textY converts the bottom-up Y into the top-down coordinates
				// Graphics uses.
				ContentFont.drawTextInRect(Global.Graphics2D, str, 0, charsCount, 0, textMinX, Global.ScreenHeight - textY, textWidth, MessageBoxTextHeight, 20);
			}
		}
	}
	
	// returns the message box text; "0" means the text is built by the current screen into Global.TextBuf
	// sets Global.Res1 to the text length
	// caution use static buffer data
	static String GetMessageBoxText()
	{
		String str = MessageBoxText;
		
		if(str.equals("0"))
		{
			Global.TextBuf_Reset();
			CurScreenHandleMessage(18, 0, 0);
			Global.Res1 = Global.TextBufPos;
			str = Global.TextBuf.toString();
		}
		else
		{
			Global.Res1 = str.length();
		}
		
		return str;
	}
	
	// screen Book
	
	static int BookWindowShowIndex;
	
	static void AddBookWindow()
	{
		BookWindowShowIndex = AddWidgetShow();
		
		// calc VisHeight = contentMaxY - contentMinY
		final int deltaY = Global.ScreenHeight - Anim.BookWindow_ScreenHeight;
		PageVisHeight = Math.max((deltaY + Anim.BookWindow_ContentMaxY) - Anim.BookWindow_ContentMinY, 0);
	}

	static void SetBookPage(String Text, boolean ShowPrevPageButton, boolean ShowNextPageButton)
	{
		for(int i = 0; i < PageItems.length; i++)
		{
			PageItems[i] = 0;
		}
		// PageText must be assigned before scanning, because ScanPageItem reads PageText rather
		// than the Text argument.
		PageText = Text;
		
		final int endIndex = Text.length();
		
		PageItemsEnd = 0;
		PageAllHeight = 0;
		final int lineStep = ContentFont.getHeight();
		
		// scan Text, build items list
		int textIndex = 0;
		while(true)
		{
			// skip spaces
			while(textIndex < endIndex && Text.charAt(textIndex) == ' ')
			{
				textIndex++;
			}
			if(textIndex == endIndex)
			{
				break;
			}
			
			final char nextChar = Text.charAt(textIndex);
			switch(nextChar)
			{
			case 'h':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					final int start = Global.Res1;
					final int len = Global.Res2;

					final int itemIndex = PageItemsEnd;
					// Each item after the first adds one lineStep gap. PaintBookWindow applies the
					// same gap between items, so the two must stay in step. A heading followed by
					// a 30-pixel paragraph, with lineStep 10, gives 10 + 10 + 30 = 50.
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 3;

					PageItems[itemIndex + 0] = 0;
					PageItems[itemIndex + 1] = (short) start;
					PageItems[itemIndex + 2] = (short) len;
					PageAllHeight += lineStep;
				}
				break;
			
			case 'p':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					final int start = Global.Res1;
					final int len = Global.Res2;

					final int itemIndex = PageItemsEnd;
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 4;

					PageItems[itemIndex + 0] = 1;
					PageItems[itemIndex + 1] = (short) start;
					PageItems[itemIndex + 2] = (short) len;
					
					// get wrapped text height, limited by MinX, MaxX
					int textWidth = Anim.BookWindow_ContentMaxX - Anim.BookWindow_ContentMinX;
					if(textWidth > Global.ScreenWidth)
					{
						// content wider than the screen: fit the text to the screen
						textWidth = Global.ScreenWidth - 16 - 20;
					}
					// The null Graphics call is used here only for its return value, the wrapped
					// height.
					final int textHeight = ContentFont.drawTextInRect(null, Text, start, len, 0, 0, 0, textWidth, 0, 20);
					
					PageItems[itemIndex + 3] = (short) textHeight;
					PageAllHeight += textHeight;
				}
				break;
				
			case 'a':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					final int animId;
					// A name with no matching hash falls back to animId 0.
					switch(CalcHash(Text, Global.Res1, Global.Res2))
					{
					case -974188:
						animId = 3;
						break;
					case -957581:
						animId = 13;
						break;
					case -941383:
						animId = 1;
						break;
					case -941382:
						animId = 2;
						break;
					case -884314:
						animId = 9;
						break;
					case -851180:
						animId = 10;
						break;
					case -851179:
						animId = 11;
						break;
					case -851178:
						animId = 12;
						break;
					case -842932:
						animId = 4;
						break;
					case -834484:
						animId = 5;
						break;
					case -793923:
						animId = 6;
						break;
					case -793922:
						animId = 7;
						break;
					case -793921:
						animId = 8;
						break;
					default:
						animId = 0;
						break;
					}

					final int itemIndex = PageItemsEnd;
					if(itemIndex != 0)
					{
						PageAllHeight += lineStep;
					}
					PageItemsEnd += 2;
					
					PageItems[itemIndex + 0] = 2;
					PageItems[itemIndex + 1] = (short) animId;
					PageAllHeight += BookAnimHeight(animId);
				}
				break;
				
			case 't':
				{
					textIndex++;
					textIndex = ScanPageItem(textIndex);
					PageTitleTextStart = Global.Res1;
					PageTitleTextLen = Global.Res2;
				}
				break;
			}
		}
		
		PageScrollPos = 0;
		// The page starts unscrolled, and the drag start is set to Integer.MIN_VALUE.
		PageDragStartScrollPos = Integer.MIN_VALUE;

		BookPrevPageButtonIsShown = ShowPrevPageButton;
		BookNextPageButtonIsShown = ShowNextPageButton;
	}
	
	// skips '{', scans up to '}'; sets Global.Res1/Res2 to the item text start and length
	static int ScanPageItem(int OfsIn)
	{
		final String str = PageText;
		
		int index = OfsIn + 1;
		while(str.charAt(index) != '}')
		{
			index++;
		}
		
		Global.Res1 = OfsIn + 1;
		Global.Res2 = (index - (OfsIn + 1));
		OfsIn = index + 1;
		
		return OfsIn;
	}
	
	// hash = hash + char; hash = hash - (hash << 13 | hash >> 19), first hash is 0
	static int CalcHash(String Text, int Ofs, int Len)
	{
		int hash = 0;
		
		int index = Ofs;
		final int maxIndex = (Ofs + Len);
		while(index < maxIndex)
		{
			hash = hash + Text.charAt(index);
			hash = hash - (hash << 13 | hash >> 19);
			index++;
		}
		
		return hash;
	}
	
	static void PaintBookWindow()
	{
		if(PageText == null)
		{
			return;
		}
		
		// calc BookWindow coords, Y must be centered
		final int deltaY = Global.ScreenHeight - Anim.BookWindow_ScreenHeight;

		final int windowMinY = Anim.BookWindow_WindowMinY;
		final int windowMaxY = deltaY + Anim.BookWindow_WindowMaxY;
		
		if(windowMinY >= windowMaxY)
		{
			return;
		}
		
		// calc window height
		final int windowMinHeight = (windowMaxY - windowMinY);
		final int windowHeight = WidgetShowCalcHeight(BookWindowShowIndex, windowMinHeight);
		if(windowHeight == 0)
		{
			return;
		}

		final int windowMinY2 = ((windowMinY + windowMaxY) >> 1) - (windowHeight >> 1);
		final int windowMaxY2 = windowMinY2 + windowHeight;

		// calc window coordinates
		int deltaX = ((Global.ScreenWidth - Anim.BookWindow_ScreenWidth) >> 1);
		int windowMinX = deltaX + Anim.BookWindow_WindowMinX;
		int windowMaxX = deltaX + Anim.BookWindow_WindowMaxX;

		// when popup window is wider than screen
		if(deltaX < 0)
		{
			// When the layout is wider than the screen, the window keeps a 4-pixel margin on each
			// side.
			windowMinX = 4;
			windowMaxX = Global.ScreenWidth - 4;
		}

		PaintWindow(windowMinX, windowMaxX, windowMinY2, windowMaxY2);
		if(windowHeight == windowMinHeight)
		{
			// full window height and content
			if(BookPrevPageButtonIsShown)
			{
				AnimPlayer.SetPos(deltaX, deltaY);
				AnimPlayer.SetNodeVis(Anim.BookWindow_PrevPageButton, true);
				AnimPlayer.Paint(Anim.BookWindow, 0);
				// Node parameters are reset after each paint so the button visibility does not
				// carry into the next paint of Anim.BookWindow.
				AnimPlayer.ResetNodeParams();
			}
			if(BookNextPageButtonIsShown)
			{
				AnimPlayer.SetPos(deltaX, deltaY);
				AnimPlayer.SetNodeVis(Anim.BookWindow_NextPageButton, true);
				AnimPlayer.Paint(Anim.BookWindow, 0);
				AnimPlayer.ResetNodeParams();
			}
			
			PaintText(PageText, PageTitleTextStart, PageTitleTextLen, ContentFont, 'C',
					(((Anim.BookWindow_TitleMinX + Anim.BookWindow_TitleMaxX) >> 1) + deltaX),
					'C',
					(((Anim.BookWindow_TitleMinY + Anim.BookWindow_TitleMaxY) >> 1) + deltaY));
			if(Anim.BookWindow_ContentMinY < (deltaY + Anim.BookWindow_ContentMaxY))
			{
				final int contentMinY = Anim.BookWindow_ContentMinY;
				final int contentMaxY = deltaY + Anim.BookWindow_ContentMaxY;
				final int lineHeight = ContentFont.getHeight();
				
				// paint items
				final String str = PageText;
				// Y grows upward and items are laid out downward from contentMaxY. A larger
				// PageScrollPos moves the content up.
				int itemY = contentMaxY + PageScrollPos;
				int i = 0;
				// skip the items above the content area
				while(true)
				{
					int itemHeight = 0;
					int t = 0;
					switch(PageItems[i + 0])
					{
					case 0:
						{
							itemHeight = lineHeight;
							t = i + 3;
						}
						break;
						
					case 1:
						{
							itemHeight = PageItems[i + 3];
							t = i + 4;
						}
						break;
						
					case 2:
						{
							itemHeight = BookAnimHeight(PageItems[i + 1]);
							t = i + 2;
						}
						break;
					}
										
					// An item whose bottom is at or above contentMaxY is skipped, along with its
					// trailing gap. The first item reaching below the top starts the painting
					// loop.
					int itemMinY = itemY - itemHeight;
					if(itemMinY < contentMaxY)
					{
						// paint the visible items, clipped by (contentMinY, contentMaxY)
						int animX = ((Anim.BookWindow_ContentMinX + Anim.BookWindow_ContentMaxX) >> 1) + deltaX;
						
						// when popup window is wider than screen
						if(deltaX < 0)
						{
							animX = ((Global.ScreenWidth - 16) >> 1);
						}
						
						// caution: using of Graphics
						Global.Graphics2D.setClip(0, Global.ScreenHeight - contentMaxY, Global.ScreenWidth, contentMaxY - contentMinY);
						
						// Painting stops once an item starts at or below contentMinY, or after the
						// last item.
						while(contentMinY < itemY)
						{
							itemHeight = 0;
							t = 0;
							
							switch(PageItems[i + 0])
							{
							case 0:
								{
									ContentFont.drawString(Global.Graphics2D, str, PageItems[i + 1], PageItems[i + 2], animX, Global.ScreenHeight - itemY, 17);
									itemHeight = lineHeight;
									t = i + 3;
								}
								break;
								
							case 1:
								{
									int textMinX = Anim.BookWindow_ContentMinX + deltaX;
									int textWidth = Anim.BookWindow_ContentMaxX - Anim.BookWindow_ContentMinX;
									
									itemHeight = PageItems[i + 3];
									
									// when popup window is wider than screen
									if(deltaX < 0)
									{
										textWidth = Global.ScreenWidth - 16 - 20;
										textMinX = 8;
									}
									
									// caution: using of Graphics
									ContentFont.drawTextInRect(Global.Graphics2D, str, PageItems[i + 1], PageItems[i + 2], 0, textMinX, Global.ScreenHeight - itemY, textWidth, itemHeight, 20);
									t = i + 4;
								}
								break;
								
							case 2:
								{
									final int animId = PageItems[i + 1];
									switch(animId)
									{
									case 0:
										AnimPlayer.SetPos(animX, itemY - AM.Score1Body_MaxY);
										// Looping anims wrap GUITime into their cycle. With
										// CycleStart 5, duration 4 and GUITime 10, frame 7 is
										// painted.
										AnimPlayer.Paint(AM.Score1Body, AM.Score1Body_CycleStart + (GUITime % AM.Score1Body_CycleDuration));
										break;
									case 1:
										AnimPlayer.SetPos(animX, itemY - AM.Score2Body_MaxY);
										AnimPlayer.Paint(AM.Score2Body, AM.Score2Body_CycleStart + (GUITime % AM.Score2Body_CycleDuration));
										break;
									case 2:
										AnimPlayer.SetPos(animX, itemY - AM.Score3Body_MaxY);
										AnimPlayer.Paint(AM.Score3Body, AM.Score3Body_CycleStart + (GUITime % AM.Score3Body_CycleDuration));
										break;
									case 4:
										AnimPlayer.SetPos(animX, itemY - AM.GodModeBody_MaxY);
										AnimPlayer.Paint(AM.GodModeBody, AM.GodModeBody_CycleStart + (GUITime % AM.GodModeBody_CycleDuration));
										break;
									case 6:
										AnimPlayer.SetPos(animX, itemY - AM.Armor1Body_MaxY);
										AnimPlayer.Paint(AM.Armor1Body, AM.Armor1Body_CycleStart + (GUITime % AM.Armor1Body_CycleDuration));
										break;
									case 7:
										AnimPlayer.SetPos(animX, itemY - AM.Armor2Body_MaxY);
										AnimPlayer.Paint(AM.Armor2Body, AM.Armor2Body_CycleStart + (GUITime % AM.Armor2Body_CycleDuration));
										break;
									case 8:
										AnimPlayer.SetPos(animX, itemY - AM.Armor3Body_MaxY);
										AnimPlayer.Paint(AM.Armor3Body, AM.Armor3Body_CycleStart + (GUITime % AM.Armor3Body_CycleDuration));
										break;
									case 9:
										AnimPlayer.SetPos(animX, itemY - AM.LifeBody_MaxY);
										AnimPlayer.Paint(AM.LifeBody, GUITime);
										break;
									case 10:
										AnimPlayer.SetPos(animX, itemY - AM.Health1Body_MaxY);
										AnimPlayer.Paint(AM.Health1Body, GUITime);
										break;
									case 11:
										AnimPlayer.SetPos(animX, itemY - AM.Health2Body_MaxY);
										AnimPlayer.Paint(AM.Health2Body, GUITime);
										break;
									case 12:
										AnimPlayer.SetPos(animX, itemY - AM.Health3Body_MaxY);
										AnimPlayer.Paint(AM.Health3Body, GUITime);
										break;
									case 13:
										AnimPlayer.SetPos(animX, itemY - AM.UltimateBody_MaxY);
										AnimPlayer.Paint(AM.UltimateBody, GUITime);
										break;
									case 3:
										AnimPlayer.SetPos(animX, itemY - AM.WeaponBody_MaxY);
										AnimPlayer.Paint(AM.WeaponBody, GUITime);
										break;
									case 5:
										AnimPlayer.SetPos(animX, itemY - AM.FastShootBody_MaxY);
										AnimPlayer.Paint(AM.FastShootBody, GUITime);
										break;
									}

									itemHeight = BookAnimHeight(animId);
									t = i + 2;
								}
								break;
							}
							
							itemY -= (itemHeight + lineHeight);
							
							i = t;
							
							if(i >= PageItemsEnd)
							{
								break;
							}
						}
						
						// caution: using of Graphics
						Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
						break;
					}
					
					itemY = itemMinY - lineHeight;
					i = t;
				}
			}
			
			// scroll bar
			if(PageVisHeight < PageAllHeight)
			{
				final int windowMinY_2 = Anim.BookWindow_ScrollBarMinY;
				final int windowMaxY_2 = deltaY + Anim.BookWindow_ScrollBarMaxY;
				if(windowMinY_2 < windowMaxY_2)
				{					
					int windowMinX_2 = Anim.BookWindow_ScrollBarMinX + deltaX;
					int windowMaxX_2 = Anim.BookWindow_ScrollBarMaxX + deltaX;

					// when popup window is wider than screen
					if(deltaX < 0)
					{
						windowMaxX_2 = Global.ScreenWidth - 10;
						// The scroll bar keeps its layout width and sits 10 pixels from the right
						// screen edge.
						windowMinX_2 = windowMaxX_2 - (Anim.BookWindow_ScrollBarMaxX - Anim.BookWindow_ScrollBarMinX);
					}

					PaintScrollBar(windowMinX_2, windowMaxX_2, windowMinY_2, windowMaxY_2, PageAllHeight, PageVisHeight, PageScrollPos);
				}
			}
		}
	}
	
	// returns the full height of a book anim, 0 for unknown ids
	static int BookAnimHeight(int AnimId)
	{
		int minY = 0;
		int maxY = 0;

		switch(AnimId)
		{
		case 0:
			maxY = AM.Score1Body_MaxY;
			minY = AM.Score1Body_MinY;
			break;
		case 1:
			maxY = AM.Score2Body_MaxY;
			minY = AM.Score2Body_MinY;
			break;
		case 2:
			maxY = AM.Score3Body_MaxY;
			minY = AM.Score3Body_MinY;
			break;
		case 4:
			maxY = AM.GodModeBody_MaxY;
			minY = AM.GodModeBody_MinY;
			break;
		case 6:
			maxY = AM.Armor1Body_MaxY;
			minY = AM.Armor1Body_MinY;
			break;
		case 7:
			maxY = AM.Armor2Body_MaxY;
			minY = AM.Armor2Body_MinY;
			break;
		case 8:
			maxY = AM.Armor3Body_MaxY;
			minY = AM.Armor3Body_MinY;
			break;
		case 9:
			maxY = AM.LifeBody_MaxY;
			minY = AM.LifeBody_MinY;
			break;
		case 10:
			maxY = AM.Health1Body_MaxY;
			minY = AM.Health1Body_MinY;
			break;
		case 11:
			maxY = AM.Health2Body_MaxY;
			minY = AM.Health2Body_MinY;
			break;
		case 12:
			maxY = AM.Health3Body_MaxY;
			minY = AM.Health3Body_MinY;
			break;
		case 13:
			maxY = AM.UltimateBody_MaxY;
			minY = AM.UltimateBody_MinY;
			break;
		case 3:
			maxY = AM.WeaponBody_MaxY;
			minY = AM.WeaponBody_MinY;
			break;
		case 5:
			maxY = AM.FastShootBody_MaxY;
			minY = AM.FastShootBody_MinY;
			break;
		}

		return maxY - minY;
	}
	
	static boolean BookWindow_KeyDown(int Key)
	{
		if(PageText != null)
		{
			switch(Key)
			{
			case 4:
				if(BookPrevPageButtonIsShown)
				{
					CurScreenHandleMessage(19, 0, 0);
					return true;
				}
				break;
				
			case 5:
				if(BookNextPageButtonIsShown)
				{
					CurScreenHandleMessage(20, 0, 0);
					return true;
				}
				break;
				
			case 6:
				if(PageVisHeight < PageAllHeight)
				{
					// The scroll position is clamped to 0..PageAllHeight - PageVisHeight. Each key
					// press moves three text lines.
					PageScrollPos = Math.min(PageScrollPos + (ContentFont.getHeight() * 3), PageAllHeight - PageVisHeight);
				}
				// The scroll keys are consumed even when there is nothing to scroll, while the
				// page keys are consumed only when their button is shown.
				return true;
				
			case 7:
				if(PageVisHeight < PageAllHeight)
				{
					PageScrollPos = Math.max(PageScrollPos - (ContentFont.getHeight() * 3), 0);
				}
				return true;
			}
		}
		
		return false;
	}
	
}

import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.Strings;

public class Game {
    static PackFont TitleFont;
    /**
     * This is the maximum number of characters in a profile name, enforced in
     * ActivateSelEntryItem.
     */
    static byte userNameMaxLength = 5;
    /**
     * Index 0 is reserved for the backspace item, which leaves room for 136 parsed items.
     */
    final static short[] EntryItems_Start = new short[137];
    static char[] lsEntryItems;
    /**
     * Integer.MIN_VALUE means the entry items have not been parsed yet; see InitEntryItems.
     */
    static int NumEntryItems = 0x80000000;
    static int SelEntryItemIndex;
    static int EntryTextShowIndex;
    static int EntryItemsShowIndex;
    static int EntryScrollPos;
    static int EntryVisHeight;
    static int EntryAllHeight;
    static boolean DragIsLocal;
    static int EntryDragStartScrollPos;
    static int DragStartPointerY = 0x80000000;
    private static int goBackScreen = -1;
    static int EntryReturnScreen = 0;
    static int ChooseProfileReturnScreen = 0;
    static int oldScreenId = 0;
    static boolean MenuButton_Selected = false;
    static int SelMenuButtonIndex = 0x80000000;

    static void ProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0: {
                AddScreenTitle(Profile.Active.getProfileName());
                AddMenuButton(0 /* Item ID */, Strings.getProperty("create_new"),
                        ProfileManager.getProfileQty() < MaxProfs());
                AddMenuButton(1 /* Item ID */, Strings.getProperty("choose"));
                AddMenuButton(2 /* Item ID */, Strings.getProperty("remove"),
                        ProfileManager.getProfileQty() > 1);
                AddSwitches(4, 5);
                break;
            }
            case 7: {
                switch (Param1) {
                    case 0 /* Item ID */: {
                        // Start entering a new profile name.
                        if (ProfileManager.getProfileQty() < MaxProfs()) {
                            Global.TextBuf = "";
                            EntryReturnScreen = 21;
                            ChangeScreen(22);
                        } else {
                            AddPopupMessageBox(Strings.getProperty("profiles_limit"), 1);
                        }
                        break;
                    }

                    case 1 /* Item ID */: {
                        // Change the current profile.
                        ChooseProfileReturnScreen = 21;
                        ChangeScreen(23);
                        break;
                    }

                    case 2 /* Item ID */: {
                        if (ProfileManager.getProfileQty() > 1) {
                            // Delete the current profile.
                            ChangeScreen(24);
                        } else {
                            // Don't allow to delete the last one.
                            AddPopupMessageBox(Strings.getProperty("remove_last_profile"), 1);
                        }
                        break;
                    }
                }
                break;
            }

            case 5: {
                ChangeScreen(20);
            }
            break;

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }

    static int MaxProfs() {
        // This always returns 6.
        return Math.min(20, 6);
    }

    static void EntryScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0: {
                AddScreenTitle(Strings.getProperty("enter_name"));
                // Each widget show index is used later to animate that part's height while
                // painting.
                EntryTextShowIndex = AddWidgetShow();

                Global.TextBufPos = 0;
                // This must run before EntryAllHeight is computed. Until the items are parsed,
                // NumEntryItems still holds the Integer.MIN_VALUE marker.
                InitEntryItems();

                EntryItemsShowIndex = AddWidgetShow();
                int ItemBox_Height_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
                int ItemBox_Gap_Height = Anim.EntryScreen_ItemBox11MinY - Anim.EntryScreen_ItemBox21MaxY;
                // Items are laid out in rows of 8.
                EntryAllHeight = ((NumEntryItems + 8 - 1) / 8
                        * ItemBox_Height_Gap) - ItemBox_Gap_Height;
                int screenDelta = (Global.ScreenHeight - Anim.EntryScreen_ScreenHeight);
                // The visible height is a whole number of rows, at least one. For example, 100
                // pixels of list space with a pitch of 30 and a gap of 6 gives (100 + 6) / 30 = 3
                // rows, which is 84.
                EntryVisHeight = Math.max((screenDelta + Anim.EntryScreen_ListMaxY - Anim.EntryScreen_ListMinY
                        + ItemBox_Gap_Height) / ItemBox_Height_Gap, 1) * ItemBox_Height_Gap
                        - ItemBox_Gap_Height;

                EntryScrollPos = 0;
                SelEntryItemIndex = 0;
                AddSwitches(8, 0, ProfileManager.getProfileQty() == 0 ? 0 : 5);
                break;
            }

            case 1: {
                EntryReturnScreen = 0;
                break;
            }

            case 14: {
                // Create the profile with the entered name.
                if (Global.TextBufPos != 0
                        && ProfileManager.newProfile(new String(Global.TextBuf.trim())) != -1) {
                    MyTrack("/Profilecreate", "track Profilecreate, sozdali profil");
                    ChangeScreen(EntryReturnScreen);
                }
                break;
            }

            case 15: {
                int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;
                int ClientMinX = ScreenX + Anim.EntryScreen_ListMinX;
                int ClientMaxX = ScreenX + Anim.EntryScreen_ListMaxX;
                int ClientMinY = Anim.EntryScreen_ListMinY;
                int ClientMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;

                // Start dragging.
                if (ClientMinX <= Kbd.PointerX && Kbd.PointerX < ClientMaxX && ClientMinY <= Kbd.PointerY && Kbd.PointerY < ClientMaxY) {
                    // Only a press inside the list area starts a drag. Presses elsewhere leave the
                    // marker untouched.
                    EntryDragStartScrollPos = EntryScrollPos;
                }
                break;
            }

            case 16: {
                if (EntryDragStartScrollPos != 0x80000000 && !DragIsLocal) {
                    if (EntryVisHeight < EntryAllHeight) {
                        // Dragging scrolls by the pointer's vertical travel, clamped to
                        // 0..EntryAllHeight - EntryVisHeight. When everything already fits,
                        // nothing scrolls.
                        EntryScrollPos = Global.Clamp(EntryDragStartScrollPos + (Kbd.PointerY - DragStartPointerY), 0, EntryAllHeight - EntryVisHeight);
                    }
                }
                break;
            }

            case 17: {
                // End dragging.
                if (EntryDragStartScrollPos != 0x80000000) {
                    // Integer.MIN_VALUE means no drag is in progress. It is reset before the hit
                    // test so a release is handled only once.
                    EntryDragStartScrollPos = 0x80000000;

                    if (DragIsLocal) {
                        // select an item under the cursor, if any
                        int ItemIndex = 0x80000000;
                        int ClipMinY = Anim.EntryScreen_ListMinY;
                        int ClipMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;
                        if (ClipMinY <= Kbd.PointerY && Kbd.PointerY < ClipMaxY) {
                            int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;
                            int ClientMinX = ScreenX + Anim.EntryScreen_ListMinX;
                            int ClientMaxX = ScreenX + Anim.EntryScreen_ListMaxX;
                            if (ClientMinX <= Kbd.PointerX && Kbd.PointerX < ClientMaxX) {
                                int ButtonWidth = Anim.EntryScreen_ItemBox11MaxX - Anim.EntryScreen_ItemBox11MinX;
                                int ButtonHeight = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
                                int ButtonMinX = Anim.EntryScreen_ItemBox11MinX + ScreenX;
                                int ButtonGap = Anim.EntryScreen_ItemBox12MinX - Anim.EntryScreen_ItemBox11MinX;
                                if (ScreenX < 0) {
                                    ButtonMinX = 2;
                                    // This must match the spacing used when painting, where 7 gaps
                                    // share whatever width the 8 buttons leave over. For example,
                                    // a width of 240 with 26-pixel buttons gives a gap of 26 + 32
                                    // / 7 = 30.
                                    ButtonGap = ButtonWidth + (Global.ScreenWidth - ButtonWidth * 8) / (8 - 1);
                                }
                                int ButtonHeight_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;

                                // Y grows upward here, because clips are set at ScreenHeight minus
                                // Y. Row 0 therefore sits at the top of the list, and each
                                // following row is one pitch lower.
                                int ButtonMaxY = ClipMaxY + EntryScrollPos;
                                int ButtonMinY = ButtonMaxY - ButtonHeight;
                                int xI = 0;
                                for (int i = 0; i < NumEntryItems; i++) {
                                    int ButtonMinX_i = ButtonMinX + xI * ButtonGap;
                                    int ButtonMaxX_i = ButtonMinX_i + ButtonWidth;

                                    if (ButtonMinX_i <= Kbd.PointerX && Kbd.PointerX < ButtonMaxX_i
                                            && ButtonMinY <= Kbd.PointerY && Kbd.PointerY < ButtonMaxY) {
                                        ItemIndex = i;
                                        break;
                                    }

                                    if (++xI == 8) {
                                        xI = 0;

                                        ButtonMaxY -= ButtonHeight_Gap;
                                        ButtonMinY -= ButtonHeight_Gap;
                                    }
                                } // i
                            }
                        }

                        if (ItemIndex != 0x80000000) {
                            // A tap both selects the item and activates it. Tapping the item that
                            // is already selected only scrolls it into view before activating it.
                            if (ItemIndex == SelEntryItemIndex) {
                                EnsureSelEntryItemIsVisible();
                            } else {
                                SelectEntryItem(ItemIndex);
                            }
                            // ActivateSelEntryItem writes only while TextBufPos is below
                            // TextBuf.length(), and the buffer starts empty, so it is padded with
                            // spaces up to userNameMaxLength first. The padding is removed again
                            // by trim() when the profile is created.
                            while (Global.TextBuf.length() < userNameMaxLength) {
                                Global.TextBuf += " ";
                            }
                            ActivateSelEntryItem();
                        }
                    }
                }
                break;
            }

            case 9: {
                switch (Param1) {
                    case 7: {
                        // The keys move by one row (8 items) or by one item. SelectEntryItem
                        // ignores indices outside 0..NumEntryItems - 1, so moving past the first
                        // or last item does nothing, while left and right continue into the
                        // neighbouring row.
                        SelectEntryItem(SelEntryItemIndex - 8);
                        break;
                    }

                    case 6: {
                        SelectEntryItem(SelEntryItemIndex + 8);
                        break;
                    }

                    case 5: {
                        SelectEntryItem(SelEntryItemIndex + 1);
                        break;
                    }

                    case 4: {
                        SelectEntryItem(SelEntryItemIndex - 1);
                        break;
                    }

                    default: {
                        // just ignore
                        break;
                    }
                }
                break;
            }

            case 5: {
                ChangeScreen(EntryReturnScreen);
                break;
            }

            case 10: {
                int screenDelta = (Global.ScreenHeight - Anim.EntryScreen_ScreenHeight);
                int ScreenX = (Global.ScreenWidth - Anim.EntryScreen_ScreenWidth) >> 1;

                // paint the header box
                int ShowHeight_Text = Anim.EntryScreen_TextWindowMaxY - Anim.EntryScreen_TextWindowMinY;
                int WinHeight_Text = WidgetShowCalcHeight(EntryTextShowIndex, ShowHeight_Text);
                if (WinHeight_Text != 0) {
                    int TextCenterY = ((Anim.EntryScreen_TextWindowMinY + Anim.EntryScreen_TextWindowMaxY) >> 1) + screenDelta;
                    int MinX_Text = ScreenX + Anim.EntryScreen_TextWindowMinX;
                    int MaxX_Text = ScreenX + Anim.EntryScreen_TextWindowMaxX;
                    int MinY_Text = TextCenterY - (WinHeight_Text >> 1);
                    int MaxY_Text = MinY_Text + WinHeight_Text;
                    PaintWindow(MinX_Text, MaxX_Text, MinY_Text, MaxY_Text);
                    // paint real text only if the window is fully shown
                    if (ShowHeight_Text == WinHeight_Text) {
                        int TextX = ScreenX + Anim.EntryScreen_TextMinX;
                        if (ScreenX < 0) {
                            TextX = (TitleFont.stringWidth("X") >> 1) + 4;
                        }
                        Global.Graphics2D.setClip(ScreenX + Anim.EntryScreen_TextMinX, Global.ScreenHeight - (screenDelta + Anim.EntryScreen_TextMaxY), Anim.EntryScreen_TextMaxX - Anim.EntryScreen_TextMinX, Anim.EntryScreen_TextMaxY - Anim.EntryScreen_TextMinY);
                        if (TitleFont.stringWidth(Strings.getProperty("entry_items"), 0, Global.TextBufPos)
                                <= Anim.EntryScreen_TextMaxX - Anim.EntryScreen_TextMinX) {
                            PaintTextBuf(TitleFont, 'L', TextX, 'C', ((Anim.EntryScreen_TextMinY + Anim.EntryScreen_TextMaxY) >> 1) + screenDelta);
                        } else {
                            PaintTextBuf(TitleFont, 'R', TextX, 'C', ((Anim.EntryScreen_TextMinY + Anim.EntryScreen_TextMaxY) >> 1) + screenDelta);
                        }
                        Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                    }
                }

                int ShowHeight_Items = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
                int WinHeight_Items = WidgetShowCalcHeight(EntryItemsShowIndex, ShowHeight_Items);
                if (WinHeight_Items != 0) {
                    int ButtonWidth = Anim.EntryScreen_ItemBox11MaxX - Anim.EntryScreen_ItemBox11MinX;
                    int ButtonGap = Anim.EntryScreen_ItemBox12MinX - Anim.EntryScreen_ItemBox11MinX;
                    int ButtonHeight_Gap = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
                    int ButtonCenterY = Anim.EntryScreen_ListMinY + EntryVisHeight - (ShowHeight_Items >> 1) + EntryScrollPos;
                    int MinY = ButtonCenterY - (WinHeight_Items >> 1);
                    int MaxY = MinY + WinHeight_Items;
                    final int ClipMinY = Anim.EntryScreen_ListMinY;
                    final int ClipMaxY = Anim.EntryScreen_ListMinY + EntryVisHeight;
                    Global.Graphics2D.setClip(0, Global.ScreenHeight - ClipMaxY, Global.ScreenWidth, ClipMaxY - ClipMinY);

                    int xI = 0;
                    for (int i = 0; i < NumEntryItems; i++) {
                        // Rows that fall completely outside the list clip are skipped, but the
                        // column and row counters still advance.
                        if (Math.max(MinY, ClipMinY) < Math.min(MaxY, ClipMaxY)) {
                            int ButtonMinX = Anim.EntryScreen_ItemBox11MinX + ScreenX;
                            if (ScreenX < 0) {
                                // Spread the row over the whole screen width.
                                ButtonGap = ButtonWidth + (Global.ScreenWidth - ButtonWidth * 8) / 7;
                                ButtonMinX = 2;
                            }
                            int ButtonMinX_i = ButtonMinX + xI * ButtonGap;
                            int ButtonMaxX_i = ButtonMinX_i + ButtonWidth;

                            ResetMenuButtonParams();
                            MenuButton_Selected = i == SelEntryItemIndex;
                            PaintMenuButton(ButtonMinX_i,
                                    ButtonMaxX_i, MinY, MaxY);
                            // Labels are drawn only once the button box has fully opened.
                            if (WinHeight_Items == ShowHeight_Items) {
                                if (i == 0) {
                                    AnimPlayer.SetPos((ButtonMinX_i + ButtonMaxX_i) >> 1, ButtonCenterY);
                                    AnimPlayer.Paint(Anim.Icon_Back, 0);
                                } else {
                                    PaintText(Strings.getProperty("entry_items"), EntryItems_Start[i], 1, TitleFont, 'C', (ButtonMinX_i + ButtonMaxX_i) >> 1, 'C', ButtonCenterY);
                                }
                            }
                        }

                        if (++xI == 8) {
                            xI = 0;

                            final int ElementDelta = ButtonHeight_Gap;
                            ButtonCenterY -= ElementDelta;
                            MinY -= ElementDelta;
                            MaxY -= ElementDelta;
                        }
                    } // i
                    Global.Graphics2D.setClip(0, 0, Global.ScreenWidth, Global.ScreenHeight);
                }

                // The scrollbar appears only when the rows do not all fit.
                if (EntryVisHeight < EntryAllHeight) {
                    // paint the vertical scrollbar
                    int WinHeight_Scrollbar = WidgetShowCalcHeight(EntryItemsShowIndex, EntryVisHeight);
                    if (WinHeight_Scrollbar != 0) {
                        int ClipMinX_Scrollbar = ScreenX + Anim.EntryScreen_ScrollBarMinX;
                        int ClipMaxX_Scrollbar = ScreenX + Anim.EntryScreen_ScrollBarMaxX;
                        int ClipCenterY_Scrollbar = (Anim.EntryScreen_ListMinY + (Anim.EntryScreen_ListMinY + EntryVisHeight)) >> 1;
                        int ClipMinY_Scrollbar = ClipCenterY_Scrollbar - (WinHeight_Scrollbar >> 1);
                        int ClipMaxY_Scrollbar = ClipMinY_Scrollbar + WinHeight_Scrollbar;

                        PaintScrollBar(ClipMinX_Scrollbar, ClipMaxX_Scrollbar,
                                ClipMinY_Scrollbar, ClipMaxY_Scrollbar, EntryAllHeight, EntryVisHeight,
                                EntryScrollPos);
                    }
                }

                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        } // switch
    }

    static void InitEntryItems() {
        // Integer.MIN_VALUE marks the list as not yet parsed, so the string is split only once.
        // Each '|'-separated item gets its start offset in EntryItems_Start from index 1 up, with
        // index 0 left for backspace. For example, "a|b|c" gives starts 0, 2 and 4 at indices 1 to
        // 3, and NumEntryItems = 4. At most 136 items fit in the array.
        if (NumEntryItems == 0x80000000) {
            char[] s = lsEntryItems;
            final int len = s.length;
            int start = 0;
            // Entry 0 is the backspace item; the '|'-separated items follow it.
            int numEntries = 1;
            while (true) {
                int end;
                for (end = start; end != len && s[end] != '|'; end++) {
                }
                EntryItems_Start[numEntries++] = (short) start;
                if (end == len) {
                    NumEntryItems = numEntries;
                    return;
                }
                start = end + 1;
            }
        }
    }

    static void SelectEntryItem(int ItemIndex) {
        if (ItemIndex >= 0 && ItemIndex < NumEntryItems) {
            SelEntryItemIndex = ItemIndex;
            EnsureSelEntryItemIsVisible();
        }
    }

    static void EnsureSelEntryItemIsVisible() {
        final int Index = SelEntryItemIndex / 8;
        final int ItemHeight = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox21MaxY;
        final int ItemThink = Anim.EntryScreen_ItemBox11MaxY - Anim.EntryScreen_ItemBox11MinY;
        // This keeps the selected row inside the view, so EntryScrollPos = row * pitch is its
        // upper bound and row * pitch - EntryVisHeight + row height is its lower bound. The min is
        // applied last, so a row taller than the view stays aligned to its top.
        EntryScrollPos = Math.max(EntryScrollPos, +Index * ItemHeight - EntryVisHeight + ItemThink);
        EntryScrollPos = Math.min(EntryScrollPos, Index * ItemHeight);
    }

    static void ActivateSelEntryItem() {
        if (SelEntryItemIndex == 0) {
            // Backspace.
            if (Global.TextBufPos != 0) {
                Global.TextBufPos--;
            }
        } else if (Global.TextBufPos < Global.TextBuf.length() && Global.TextBufPos < userNameMaxLength) {
            // Put the selected character at the cursor.
            Global.replaceChar(Global.TextBufPos++, lsEntryItems[EntryItems_Start[SelEntryItemIndex]]);
        }
        vibrateIfStylus();
    }

    static void ChooseProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0: {
                AddScreenTitle(Strings.getProperty("choose_profile"));

                int numProfiles = ProfileManager.getProfileQty();
                for (int i = 0; i < numProfiles; i++) {
                    // Each button's item ID is the profile index, so Param1 in message 7 can be
                    // passed straight to activateProfile.
                    AddMenuButton(i, ProfileManager.getNameByIndex(i));
                }
                // The chooser opens with the active profile selected.
                SelMenuButtonIndex = ProfileManager.getActiveProfileIndex();
                AddSwitches(4, Profile.Active == null ? 10 : 5);
                break;
            }

            case 1: {
                if (oldScreenId == 0) {
                    ChooseProfileReturnScreen = 0;
                }
                break;
            }

            case 7: {
                ProfileManager.activateProfile(Param1);
                ChangeScreen(ChooseProfileReturnScreen);
                break;
            }

            case 5: {
                ChangeScreen(ChooseProfileReturnScreen);
                break;
            }

            case 21: {
                goBackScreen = 23;
                ChangeScreen(30);
                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }

    static void ConfirmRemoveProfileScreen_HandleMessage(int MessageType, int Param1, int Param2) {
        switch (MessageType) {
            case 0: {
                AddMessageBox(Strings.getProperty("remove_profile_query"), 1);
                AddSwitches(1, 2);
                break;
            }

            case 2: {
                // Removal confirmed.
                MyTrack("/Profiledelete", "track Profiledelete, udalili profil");
                ProfileManager.deleteActiveProfile();
                // After the active profile is deleted, the previous profile is activated, or the
                // next one if there is none before it.
                if (ProfileManager.activatePrev() == -1) {
                    ProfileManager.activateNext();
                }
                // The next screen depends on how many profiles remain. With none left, a new name
                // must be entered. With one left, there is nothing to choose between. With more,
                // the chooser opens and then returns to the profile screen.
                switch (ProfileManager.getProfileQty()) {
                    case 0: {
                        Profile.Active = null;
                        EntryReturnScreen = 21;
                        ChangeScreen(22);
                        break;
                    }
                    case 1: {
                        ChangeScreen(21);
                        break;
                    }
                    default: {
                        ChooseProfileReturnScreen = 21;
                        ChangeScreen(23);
                        break;
                    }
                }
                break;
            }

            case 3: {
                ChangeScreen(21);
                break;
            }

            default: {
                DefHandleScreenMessage(MessageType, Param1, Param2);
                break;
            }
        }
    }
}

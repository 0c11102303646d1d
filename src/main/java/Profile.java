/*
 * Holds one player's saved progress: an award bitmask, state flags, best counters, per-story-map
 * awards and kill counts, best scores, mini-game records and bought lives. The class plugs into an
 * SDK profile base class through its callbacks. onSave and onLoad use one fixed field order, and
 * onLoad must read exactly what onSave writes. onProfileSynchronization merges another profile by
 * OR-ing flags and keeping maxima. Purchase callbacks turn product ids into user states, lives or
 * ad removal. Server result callbacks record in Game.ycErr whether the latest request failed.
 */
import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.XInt;
import com.jalrorel.sdk.YourCraftException;
import com.jalrorel.sdk.YourCraftProfile;

import java.io.IOException;
import java.util.Hashtable;

public class Profile extends YourCraftProfile {
  static Profile Active;

  /**
   * Only the low 5 bytes of Awards are written and read back, so award bits above bit 39 are lost
   * on save.
   */
  static final int AwardsStorageLen= 5;
  public int NumLives= 0;
  
  /**
   * One XInt per story map in each of three score tables, indexed like MapInfo.StoryMaps_Path.
   */
  final XInt[] StoryMapMaxScore0= XInt.createArray(18,0);
  final XInt[] StoryMapMaxScore1= XInt.createArray(18,0);
  final XInt[] StoryMapMaxScore2= XInt.createArray(18,0);
  byte States= 0;
  long Awards= 0;
  byte MaxDeaths= 0;
  byte MaxSmashedAircrafts= 0;
  byte MaxBlastedEnemies= 0;
  byte MaxChainLen= 0;
  byte NightmareMapIndex= 0;

  /**
   * Per-map bytes; the merge compares them as unsigned values from 0 to 255.
   */
  final byte[] StoryMapAwards= new byte[18];
  final byte[] StoryMapMaxDestroyedBiplanes= new byte[18];
  final byte[] StoryMapMaxDestroyedMines= new byte[18];

  final XInt MaxMiniGameTunnelTime= new XInt(0);
  final XInt MaxMiniGameParatrooperScore= new XInt(0);



  // override

  protected void onActivate() {
    // Publishes this profile through the static Active field for the rest of the game and clears
    // the new-award marker.
    this.Active= this;
    Game.NewAwards= false;
  }

  protected void onDeactivate() {
    // empty
  }

  protected boolean canApplyProduct(final int id) {
    return true;
  }

  protected void onEarnStateChanged(
    final int id,
    final int state,
    final int quantity,
    final int userData) {
    // empty
  }

  protected void onPurchaseStateChanged(
    final int product,
    final int amount,
    final int state,
    final int billing_type) {

System.out.println("!!! onPurchaseStateChanged"+"   product = "+product+"   state = "+state);
    // Only states 0 and 6 go on to grant anything; every other state returns here.
    if (state != 0 && state != 6) {
      return;
    }

    // product 8 removes the ads
    if (product == 8) {
      if (state != 0 && state != 6) {
        if (state == 2) {
          HCLib.setGlobalProperty("removeADS", true);
          HCLib.saveGlobalProperties();
        }
      }
      else {
        // Turns off the lock screen, stores removeADS in the global properties and calls
        // Game.vServOff.
        Game.lockScreenEnable= false;
        HCLib.setGlobalProperty("removeADS", true);
        HCLib.saveGlobalProperties();
        Game.vServOff();
      }
      return;
    }

    // Under state 6 only products 0 to 3 are granted; higher ids stop here.
    if (state == 6 && product >= 4) {
      return;
    }

    // Item is the code handed to the Buy screen; for example product 2 gives 4, and ids with no
    // mapping give -1.
    int Item;
    if (product == 0) Item= 1;
    else if (product == 1) Item= 2;
    else if (product == 2) Item= 4;
    else if (product == 3) Item= 5;
    else if (product == 4) Item= 6;
    else if (product == 5) Item= 7;
    else if (product == 6) Item= 8;
    else if (product == 7) Item= 9;
    else Item= -1;

    // While the Buy screen is showing, that screen receives message 22 with the item and state,
    // even when Item is -1, and the purchase is not applied here. On other screens products 0 to 3
    // set a user state and product 5 adds a life, while 4, 6 and 7 change nothing.
    if (Game.CurScreenId == Game.Screen_Buy) {
      Game.CurScreenHandleMessage(22, Item, state);
    }
    else if (Item != -1) {
      if (product == 0) {
        Game.SetUserState(4);
        save();
      }
      else if (product == 1) {
        Game.SetUserState(0);
        save();
      }
      else if (product == 2) {
        Game.SetUserState(2);
        save();
      }
      else if (product == 3) {
        Game.SetUserState(3);
        save();
      }
      else if (product == 5) {
        // The profile count is saved first; Hero's two counters are then raised so the current run
        // gets the life too.
        this.NumLives++;
        save();
        Hero.NumLives++;
        Hero.NumLivesOnLevel3++;
      }
    }
  }

  public void onPurchaseStateChangedMy(final String sku,final int amount) {
  }
  
  protected void onReceiveBonuses(Hashtable bonuses) {
    // empty
  }

  
  /**
   * Maps are written by path rather than index, so onLoad can find them again if the order of the
   * story map list changes. Only maps with some nonzero data are stored, followed by 54 score
   * values in the order map 0 tables 0, 1, 2, then map 1, and so on.
   */
  protected void onSave(DataOutputStreamEx Stream) throws IOException {
    Stream.writeByte(States);

    long SrcAwards= Awards;
    // Least significant byte first; Awards 0x0102 is written as 02 01 00 00 00.
    for (int i= 0; i < AwardsStorageLen; i++) {
      Stream.writeByte((byte)SrcAwards);
      SrcAwards= SrcAwards>>8;
    }

    Stream.writeByte(MaxDeaths);
    Stream.writeByte(MaxSmashedAircrafts);
    Stream.writeByte(MaxBlastedEnemies);
    Stream.writeByte(MaxChainLen);

    final String NightmarePath= MapInfo.StoryMaps_Path[NightmareMapIndex];
    Stream.writeUTF(NightmarePath);

    // A counting pass is needed because the count precedes the entries, and it must use the same
    // condition as the writing loop below or onLoad would read the stream out of step.
    int NumStoredMaps= 0;
    for (int i= 0; i < 18; i++) {
      final byte Award= StoryMapAwards[i];
      final byte NumDestroyedBiplanes= StoryMapMaxDestroyedBiplanes[i];
      final byte NumDestroyedMines= StoryMapMaxDestroyedMines[i];

      if (Award != 0 || NumDestroyedBiplanes != 0 || NumDestroyedMines != 0) {
        NumStoredMaps++;
      }
    }

    Stream.writeByte(NumStoredMaps);
    for (int i= 0; i < 18; i++) {
      final byte Award= StoryMapAwards[i];
      final byte NumDestroyedBiplanes= StoryMapMaxDestroyedBiplanes[i];
      final byte NumDestroyedMines= StoryMapMaxDestroyedMines[i];

      if (Award != 0 || NumDestroyedBiplanes != 0 || NumDestroyedMines != 0) {
        final String MapPath= MapInfo.StoryMaps_Path[i];
        Stream.writeUTF(MapPath);

        Stream.writeByte(Award);
        Stream.writeByte(NumDestroyedBiplanes);
        Stream.writeByte(NumDestroyedMines);
      }
    }

    for (int i= 0; i < 18; i++) {
      StoryMapMaxScore0[i].writeTo(Stream);
      StoryMapMaxScore1[i].writeTo(Stream);
      StoryMapMaxScore2[i].writeTo(Stream);
    }

    MaxMiniGameTunnelTime.writeTo(Stream);
    MaxMiniGameParatrooperScore.writeTo(Stream);
	Stream.writeInt(NumLives);
	Stream.writeBoolean(true);
  }

  /**
   * Reads fields in the same order onSave writes them.
   */
  protected void onLoad(DataInputStreamEx Stream,int protocol) throws IOException {
    States= Stream.readByte();

    Awards= 0;
    int Shift= 0;
    for (int i= 0; i < AwardsStorageLen; i++) {
      // Masking with 0xFF stops sign extension; without it a byte of -1 would set every bit from
      // Shift upward.
      final int Word= (Stream.readByte())&0xFF;
      Awards|= ((long)Word)<<Shift;
      Shift+= 8;
    }

    MaxDeaths= Stream.readByte();
    MaxSmashedAircrafts= Stream.readByte();
    MaxBlastedEnemies= Stream.readByte();
    MaxChainLen= Stream.readByte();

    final String NightmarePath= Stream.readUTF();
    // A nightmare path that matches no story map falls back to index 0.
    final int Index= FindStoryMap(NightmarePath);
    if (Index != -1) {
      NightmareMapIndex= (byte)Index;
    }
    else {
      NightmareMapIndex= 0;
    }

    final int NumStoredMaps= Stream.readByte();
    for (int i= 0; i < NumStoredMaps; i++) {
      String MapPath;
      byte Award, NumDestroyedBiplanes, NumDestroyedMines;

      MapPath= Stream.readUTF();
      Award= Stream.readByte();
      NumDestroyedBiplanes= Stream.readByte();
      NumDestroyedMines= Stream.readByte();

      // Entries whose path no longer matches a story map are still read in full, which keeps the
      // stream aligned, and are then discarded.
      final int MapIndex= FindStoryMap(MapPath);
      if (MapIndex != -1) {
        StoryMapAwards[MapIndex]= Award;
        StoryMapMaxDestroyedBiplanes[MapIndex]= NumDestroyedBiplanes;
        StoryMapMaxDestroyedMines[MapIndex]= NumDestroyedMines;
      }
    }

    // One scratch XInt is reused for all 54 scores, which are read in the interleaved order onSave
    // uses.
    XInt ReadValue= new XInt(0);

    for (int i= 0; i < 18; i++) {
      ReadValue.readFrom(Stream);
      StoryMapMaxScore0[i].set(ReadValue);

      ReadValue.readFrom(Stream);
      StoryMapMaxScore1[i].set(ReadValue);

      ReadValue.readFrom(Stream);
      StoryMapMaxScore2[i].set(ReadValue);
    }

    MaxMiniGameTunnelTime.readFrom(Stream);
    MaxMiniGameParatrooperScore.readFrom(Stream);
	NumLives=Stream.readInt();
  }
  
  /**
   * Linear search over the 18 story map paths that returns the first matching index, or -1 when
   * none matches.
   */
  static int FindStoryMap(final String MapPath) {
    for (int i= 0; i < 18; i++) {
      if (MapInfo.StoryMaps_Path[i].equals(MapPath)) return i;
    }

    return -1;
  }

  protected void onDemoDialog(
    String title,
    String text,
    String smsPurchaseNumber,
    String smsPurchaseText,
    String webPurchaseURL) {
    Game.setStateDefAbout(
      title,
      text,
      smsPurchaseNumber,
      smsPurchaseText,
      webPurchaseURL);
  }
  
  /**
   * The other profile is assumed to be a Profile. Flags and awards are OR-ed, so anything earned
   * on either side is kept. Counters keep the larger unsigned value: 200 (stored as byte -56)
   * beats 100 and is cast back to -56.
   */
  protected void onProfileSynchronization(YourCraftProfile theirProfile) {
    final Profile Prof= (Profile)theirProfile;
    
    this.States|= Prof.States;
    this.Awards|= Prof.Awards;
    this.MaxDeaths= (byte)Math.max(this.MaxDeaths & 0xFF, Prof.MaxDeaths & 0xFF);
    this.MaxSmashedAircrafts=
      (byte)Math.max(this.MaxSmashedAircrafts & 0xFF, Prof.MaxSmashedAircrafts & 0xFF);
    this.MaxBlastedEnemies=
      (byte)Math.max(this.MaxBlastedEnemies & 0xFF, Prof.MaxBlastedEnemies & 0xFF);
    this.MaxChainLen= (byte)Math.max(this.MaxChainLen & 0xFF, Prof.MaxChainLen & 0xFF);
	this.NightmareMapIndex=(byte)Math.max(NightmareMapIndex, Prof.NightmareMapIndex);

    for (int i= 0; i < 18; i++) {
      this.StoryMapAwards[i]|= Prof.StoryMapAwards[i];
      this.StoryMapMaxDestroyedBiplanes[i]=
        (byte)Math.max(
          this.StoryMapMaxDestroyedBiplanes[i] & 0xFF,
          Prof.StoryMapMaxDestroyedBiplanes[i] & 0xFF);
      this.StoryMapMaxDestroyedMines[i]=
        (byte)Math.max(
          this.StoryMapMaxDestroyedMines[i] & 0xFF, 
          Prof.StoryMapMaxDestroyedMines[i] & 0xFF);
    }

    // Each best score keeps the higher of the two sides.
    for (int i= 0; i < 18; i++) {
      this.StoryMapMaxScore0[i].set(Math.max(this.StoryMapMaxScore0[i].get(), Prof.StoryMapMaxScore0[i].get()));
      this.StoryMapMaxScore1[i].set(Math.max(this.StoryMapMaxScore1[i].get(), Prof.StoryMapMaxScore1[i].get()));
      this.StoryMapMaxScore2[i].set(Math.max(this.StoryMapMaxScore2[i].get(), Prof.StoryMapMaxScore2[i].get()));
    }

    this.MaxMiniGameTunnelTime.set(Math.max(this.MaxMiniGameTunnelTime.get(), Prof.MaxMiniGameTunnelTime.get()));
    this.MaxMiniGameParatrooperScore.set(Math.max(this.MaxMiniGameParatrooperScore.get(), Prof.MaxMiniGameParatrooperScore.get()));
  }

  protected void onAuthorizationFormResult(
    Object tag,
    YourCraftException error) {
      // Each result callback calls the base class first and then sets Game.ycErr from whether an
      // error came back, so the flag reflects only the most recently finished request.
      super.onAuthorizationFormResult(tag, error);
      Game.ycErr= error != null;
  }
  
  protected void onSyncAchievementsResult(
    byte[] natWinners,
    Object tag,
    YourCraftException error) {
      super.onSyncAchievementsResult(natWinners, tag, error);
      Game.ycErr= error != null;
  }

  protected void onGetServerScoresResult(
    String[][] scores,
    Object tag,
    YourCraftException error) {
      super.onGetServerScoresResult(scores, tag, error);
      Game.ycErr= error != null;
  }

  protected void onSubmitServerScoresResult(
    int[] natPositions,
    Object tag,
    YourCraftException error) {
      super.onSubmitServerScoresResult(natPositions, tag, error);
      Game.ycErr= error != null;
  }

  protected void onSyncToServerResult(
    Object tag,
    YourCraftException error) {
      super.onSyncToServerResult(tag, error);
      Game.ycErr= error != null;
    }
}

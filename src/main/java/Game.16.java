import android.content.SharedPreferences;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.YourCraftProfile;
import com.jalrorel.sdk.android.AppCtrl;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {

	public static byte lastMusic = -1;
	private static int counter = 6;

	public static boolean admob_location_game = true;

	public static boolean buy_demolition_Message;
	public static boolean buy_nightmare_Message;
	public static boolean buy_paratrooper_Message;
	public static boolean buy_tunnel_Message;

	public static void playMusic(byte number, int cicles) {
		if (Game.volumeOn) {
			// The previous track is stopped only when a different one is requested. Replaying the
			// current number skips the stop.
			if (Game.lastMusic >= 0 && Game.lastMusic != number) {
				Utils.sleep(50L);
				if (Game.NEALL) {
					Game.sManager.stop();
				} else {
					Game.sManager.stop(Game.lastMusic);
				}
				Utils.sleep(50L);
			}
			if (!Game.paused) {
				Utils.sleep(50L);
				if (Game.A501) {
					Game.sManager.stop();
					Utils.sleep(50L);
				}
				Game.sManager.play(number, cicles);
				Utils.sleep(50L);
			}
			Game.needMusicOn = (cicles == -1);
		}
		// Only a looping track (cicles == -1) is remembered. A one-shot track resets lastMusic to
		// -1, so neither process() nor paused() will restart or stop it.
		Game.lastMusic = (byte) ((cicles != -1) ? -1 : number);
	}

	static void StartLogo(String fl) {
		try {
			imgLogo = Image.createImage(fl + ".png");
		} catch (IOException e) {
			// The jpg fallback is tried only for non-HC logos. A missing HC logo is only reported.
			if (isHCLogo) {
				System.out.println(fl + " - image not found");
			} else {
				try {
					imgLogo = Image.createImage(fl + ".jpg");
				} catch (IOException e2) {
				}
			}
		}
		if (imgLogo != null) {
			inLogo = true;
			Main.Paint();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e3) {
			}

			// The HC logo keeps repainting every 3 s for as long as AppCtrl asks for it.
			if (isHCLogo) {
				while (AppCtrl.appcontrol.getNeedWhile()) {
					Main.Paint();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e3) {
					}
				}
			}
		}
		inLogo = false;
		imgLogo = null;
	}

	public static void setStateDefAbout(String tittle, String text, String sms_num, String sms_text, String url) {
		defAbout = true;
	    defTxt= null;
		defAboutLeft = false;
		
		defTxt = new String[]{text,sms_num,sms_text,url};
		// The left soft button is offered only when both the SMS number and the SMS text are
		// given.
		defAboutLeft = (sms_num!=null && sms_text!=null);
		
		Main.supportEnabled = false;
		ChangeScreen(18);		
	}

	public void paused() {
		if (Game.theEnd) {
			return;
		}
		// Repeated pause calls are no-ops, so the screen switch below happens once.
		if (Game.paused) {
			return;
		}
		Game.paused = true;

		if (Game.sManager != null) {
			// The tracked track is stopped by id first, then everything is stopped. With NEALL
			// only the global stop runs.
			if (Game.lastMusic != -1 && !Game.NEALL) {
				Game.sManager.stop(Game.lastMusic);
			}

			Game.sManager.stop();
		}

		if (CurScreenId == 9 && !Main.exiting) {
			ChangeScreen(10);
		}
	}

	public static void stopMusic(byte musicId) {
		if (musicId < 0) {
			return;
		}
		// With NEALL set, all sounds are stopped instead of the single id.
		if (Game.NEALL) {
			Game.sManager.stop();
		} else {
			Game.sManager.stop(musicId);
		}
		Game.playMusicNumber_ = Game.playMusicNumber;
		Game.lastMusic = -1;
		Game.needMusicOn = false;
	}

	public static void deinit() {
		try {
			if (sManager != null) {
				sManager.destroy();
				sManager = null;
			}
		} catch (Exception e) {
		}
	}

	private static int GetScoresNum(int GameMode, int CurrentLevel) {
		// Mode 3 at level 19 maps to 4, so (3, 19) gives 4 and (3, 5) gives 3.
		return (GameMode == 3 && CurrentLevel == 19) ? GameMode + 1
				: GameMode;
	}

	public static int getScore(int GameMode) {

		int score = 0;
		int curLevel = -1;

		if (GameMode < 3) {
			// Story modes 0 to 2 sum the best score of the 18 map levels.
			for (curLevel = 0; curLevel < 18; ++curLevel) {
				if (GameMode == 1) {
					score += Profile.Active.StoryMapMaxScore1[curLevel]
							.get();
				} else if (GameMode == 0) {
					score += Profile.Active.StoryMapMaxScore0[curLevel]
							.get();
				} else if (GameMode == 2) {
					score += Profile.Active.StoryMapMaxScore2[curLevel]
							.get();
				}
			}
		} else if (GameMode == 3) {
			// Tunnel score is the stored time divided by 25, so 5000 gives 200.
			score = Profile.Active.MaxMiniGameTunnelTime.get() / 25;
		} else {
			score = Profile.Active.MaxMiniGameParatrooperScore.get();
		}
		return score;
	}
	
	static boolean IsMusic(int modeItem) {
		return modeItem <= 5;
	}

 	public void process() {
		if (HCLib.update()) {
			Utils.sleep(5L);
			return;
		}

		// Music restarts once, after TickBeforeSound has counted down to 0. A negative
		// TickBeforeSound never counts down and never restarts it.
		if (startMusic && !paused) {
			if (TickBeforeSound == 0) {
				if (sManager != null && needMusicOn && lastMusic != -1) {
					// stopMusic resets lastMusic, so keep the track to restart
					byte music = lastMusic;
					stopMusic(music);
					Utils.sleep(100L);
					playMusic(music, -1);
					Utils.sleep(100L);
				}
				startMusic = false;
			} else if (TickBeforeSound > 0) {
				--TickBeforeSound;
			}
		}
		Kbd.DispatchInputEvents();
		Game.Update();
	}

	public static void demoend(int level, int type) {
		if (HCLib.isDemoVersion()
				&& (((level >= (Strings.getProperty("DCNT", 0) + 5)) && (type == 0)) || (type != 0))) { 
			HCLib.demoEnd();
		} else {
			MyTrack("/startlevel" + getTrackLevelNumber(level),
					"track startlevel" + getTrackLevelNumber(level) + ", nachali uroven");
		}
	}
	
	public static void bebebe(String a){
		ScreenCanvas.uuu = ScreenCanvas.uuu + a;
		Main.Paint();
		Utils.sleep(500L);
	}
	
	public static void  vibrateIfStylus()
	{
		SoundManager.vibrate(vibroClickDelay);
	}
	
	public static void MyTrack(String trackPath, String title) {
		Utils.track(trackPath);
	}

	public static String getTrackLevelNumber(int lvl) {
		String track = "";

		switch (GameMode) {
			case 0:
				track = "10";
				break;
			case 1: 
				track = "20";
				break;
			case 2:
				track = "30";
				break;
		}
		// The mode prefix is followed by the 1-based level, so mode 0, level 4 gives "105". Modes
		// outside 0 to 2 give only the number, for example "5".
		return track + (lvl + 1);
	}

	static void KeyUp(int Key) {
	}

	static void PlayLoopingSound(int SoundId) {
	}
	
	static int CurScreenId = 0;

	static String MessageBoxText = null;
	static boolean MessageBoxIsPopup;
	static int MessageBoxShowIndex = Integer.MIN_VALUE;
	
	static int GameMode = 0;
	private static boolean defAbout = false;
	public static boolean lockScreenEnable;
	private static boolean lockScreenNeed;
	private static long stopTime;
	private static boolean buttOk;
	private static boolean defAboutLeft = false;

	private static String defTxt[] = null;

	private static boolean inLogo = false;
	private static Image imgLogo = null;
	private static boolean isHCLogo = false;

	private static Image imgVK;
	private static Image imgTvitter;
	private static Image imgFacebook;

	static void LockSkreen_HandleMessage(int MessageType, int Param1, int Param2) {
		if (MessageType == 0) {
			// Ads are off while this screen is shown and come back on when leaving to screen 8.
			admob_location_game = false;
			Utils.sleep(100L);
			// The continue button stays locked for counter seconds, 6 by default. The label shows
			// whole seconds left, truncated.
			stopTime = System.currentTimeMillis() + counter * 1000;
			if (isProductSupported(8)) {
				AddMenuButton(0, Strings.getProperty("remove_ads"));
			}
			AddMenuButton(1, Strings.getProperty("continue") + " " + (stopTime - System.currentTimeMillis()) / 1000L,
					false);
			AddSwitches(0, 0);
			buttOk = false;
		} else if (MessageType == 7) {
			if (Param1 == 0) {
				if (purchaseProduct(8)) {
					admob_location_game = true;
					ChangeScreen(8);
				}
			} else if (Param1 == 1 && buttOk) {
				admob_location_game = true;
				ChangeScreen(8);
			}
		} else if (MessageType == 8) {
			// the continue button counts down and is enabled once the delay has passed
			if (!buttOk && stopTime > System.currentTimeMillis()) {
				SetMenuButtonLabel(1,
						Strings.getProperty("continue") + " " + (stopTime - System.currentTimeMillis()) / 1000L);
			} else if (!buttOk) {
				SetMenuButtonLabel(1, Strings.getProperty("continue"));
				SetMenuButtonEnabled(1, true);
				buttOk = true;
			}
		} else {
			DefHandleScreenMessage(MessageType, Param1, Param2);
		}
	}

	private static void toLockScreenOrMap() {
		// The first call after the flag is cleared goes to the map and arms lockScreenNeed. Later
		// calls show lock screen 33.
		if (lockScreenEnable) {
			if (lockScreenNeed) {
				ChangeScreen(33);
			} else {
				lockScreenNeed = true;
				ChangeScreen(8);
			}
		} else {
			ChangeScreen(8);
		}
	}

	private static void initLIB() {
		HCLib.init(ScreenCanvas.widthReal, ScreenCanvas.heightReal, "/trans/t.dat", false, 35, 2, 173, Profile.class, null);

		lockScreenEnable = false;
		
		vServOff();

		if (HCLib.isDemoVersion()) {
			Main.supportEnabled = false;
		}
		// Each icon is optional. A failed load leaves it null, and its button is neither drawn nor
		// clickable.
		try {
			imgVK = Image.createImage("/pngs/VK.png");
		} catch (IOException e) {
		}
		try {
			imgTvitter = Image.createImage("/pngs/Twitter.png");
		} catch (IOException e) {
		}
		try {
			imgFacebook = Image.createImage("/pngs/Facebook.png");
		} catch (IOException e) {
		}
	}

	public static void vServOff() {				
		SharedPreferences sharedPref = AppCtrl.context.getSharedPreferences("gamePrefs", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("stopPreAd", true);
		editor.putBoolean("stopPostAd", true);
		// commit writes both flags synchronously before returning.
		editor.commit();
	}
	
	static int TickBeforeSound = 0;
	static SoundManager sManager = null;
	static boolean paused = false;
	public static boolean theEnd = false;
	public static boolean needMusicOn = false;
	public static boolean startMusic;
	public static byte playMusicNumber = 0;
	public static byte playMusicNumber_ = 0;
	public static boolean volumeOn;
	public static boolean NEALL;
	public static boolean A501;
	private static int vibroClickDelay = 0;

	private static boolean UbratGalku(int scr) {
		return (scr == 20)
				|| (scr == 20)
				|| (scr == 29)
				|| (scr == 21)
				|| (scr == 23)
				|| (scr == 14)
				|| (scr == 15)
				|| (scr == 4 && !isMB())
				|| (scr == 5 && !isMB())
				|| (scr == 17)
				|| (scr == 10)
				|| (scr == 12);
	}

	private static boolean isMB() {
		// True only while a popup message box for one of the purchase offers is on screen.
		return (MessageBoxText != null && MessageBoxIsPopup && WidgetIsPresent(MessageBoxShowIndex) && (buy_tunnel_Message || buy_paratrooper_Message || buy_nightmare_Message || buy_demolition_Message));
	}

	private static void clearBuyMessage() {
		buy_demolition_Message = false;
		buy_nightmare_Message = false;
		buy_paratrooper_Message = false;
		buy_tunnel_Message = false;
	}

	private static boolean rSoftInMainMenu() {
		return (imgVK != null && Profile.Active
				.isExternalNetworkURLAvailable(0))
				|| (imgTvitter != null && Profile.Active
						.isExternalNetworkURLAvailable(2))
				|| (imgFacebook != null && Profile.Active
						.isExternalNetworkURLAvailable(1));
	}

	private static void PaintVTF() {
		int cy = ScreenCanvas.height - Script.VTF_wh;
		// Facebook is drawn rightmost, and each following icon moves left by VTF_wh + VTF_step.
		int gap = ScreenCanvas.width - Script.VTF_wh - (Script.VTF_step >> 1);

		if (imgFacebook != null && Profile.Active.isExternalNetworkURLAvailable(1)) {
			Global.Graphics2D.drawImage(imgFacebook, gap, cy, Graphics.TOP | Graphics.LEFT);
		}

		gap = gap - (Script.VTF_wh + Script.VTF_step);
		if (imgTvitter != null && Profile.Active.isExternalNetworkURLAvailable(2)) {
			Global.Graphics2D.drawImage(imgTvitter, gap, cy, Graphics.TOP | Graphics.LEFT);
		}

		gap = gap - (Script.VTF_wh + Script.VTF_step);
		if (imgVK != null && Profile.Active.isExternalNetworkURLAvailable(0)) {
			Global.Graphics2D.drawImage(imgVK, gap, cy, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void PointerDownVTF() {
		int cc = 0;
		if (Kbd.PointerY < Script.VTF_wh
				&& Kbd.PointerX >= (ScreenCanvas.width - (Script.VTF_wh + Script.VTF_step) * 3)) {
			// Column index inside the three-icon strip at the right edge. With width 480, VTF_wh
			// 40 and VTF_step 8, the strip starts at 336, and x = 400 gives (400 - 336) / 48 = 1,
			// which is Twitter. Column 0 is VK and column 2 is Facebook.
			cc = (Kbd.PointerX - ScreenCanvas.width + (Script.VTF_wh + Script.VTF_step) * 3) / (Script.VTF_wh + Script.VTF_step);
			
			if (cc > 1) {
				if (imgFacebook != null && Profile.Active.isExternalNetworkURLAvailable(1)) {
					MyTrack("/Online01", "track Online01");
					Profile.Active.openExternalNetworkURL(1);
				}
			} else if (cc == 1) {
				if (imgTvitter != null && Profile.Active.isExternalNetworkURLAvailable(2)) {
					MyTrack("/Online02", "track Online02");
					Profile.Active.openExternalNetworkURL(2);
				}
			} else if (cc == 0) {
				if (imgVK != null && Profile.Active.isExternalNetworkURLAvailable(0)) {
					MyTrack("/Online03", "track Online03");
					Profile.Active.openExternalNetworkURL(0);
				}
			}
		}
	}

	public static boolean isProductSupported(final int id) {
		return YourCraftProfile.isBillingSupported() && YourCraftProfile.isProductSupported(id);
	}

	public static boolean purchaseProduct(final int id) {
		return Profile.Active.purchaseProduct(id);
	}

}

package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class ServerArticles extends Thread implements OnResultListener {
	// static final fields:
	private static final int MAX_ARTICLES = 15;
	
	private static final int EVENT_NONE = -1;
	private static final int EVENT_ARTICLES_CLOSED = 0;
	private static final int EVENT_BUTTON_HIDE = 1;
	
	private static final String TAG_newsList = "newsList";
	private static final String TAG_item = "item";
	private static final String TAG_pubDate = "pubDate";
	private static final String TAG_title = "title";
	private static final String TAG_description = "description";
	private static final String TAG_read = "read";
	private static final String TAG_guid = "guid";
	private static final String TAG_image = "image";
	private static final String TAG_banner = "banner";
	private static final String TAG_download = "download";
	private static final String TAG_more = "more";
	private static final String TAG_gameName = "gameName";
	
	private static final String PRP_SAWV_RESIZE_ENABLED = "SAWV_RESIZE";
	private static final String PRP_SAWV_RESIZE_w1 = "SAWV_RESIZE_w1";
	private static final String PRP_SAWV_RESIZE_h1 = "SAWV_RESIZE_h1";
	
// event constants
	private static final int EVENT_BUTTON_CLICK = 2;
	private static final int EVENT_WEB_VIEW_CLOSED = 3;

	private static final int SERVER_API_VERSION = 3;
	private static final int SERVER_API_VERSION_WEBVIEW = 2;
	private static final int WEBVIEW_PROTOCOL_VERSION = 1;
	private static final String RMS_SUFFIX = new String(new byte[] {83, 65, 114, 116, 99, 108, 115});
	private static final byte[] SA_DEFAULT_URL = new byte[] {
		104, 116, 116, 112, 58, 47, 47, 97, 100, 118, 46, 104, 101, 114, 111,
		99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 101, 114, 110, 97, 108, 47, 97, 112, 105, 47,
		110, 101, 119, 115, 47, 108, 97, 116, 101, 115, 116, 47, 63, 117, 115, 101, 114, 95, 105, 100, 61, 91, 117,
		105, 100, 93, 38, 103, 97, 109, 101, 95, 118, 101, 114, 115, 105, 111, 110, 61, 91, 103, 118, 93, 38, 108,
		97, 110, 103, 61, 91, 108, 93, 38, 103, 97, 109, 101, 95, 105, 100, 61, 91, 103, 105, 100, 93, 38, 97, 112,
		105, 95, 118, 101, 114, 115, 105, 111, 110, 61, 91, 97, 118, 93, 38, 108, 97, 115, 116, 95, 105, 100, 61,
		91, 108, 105, 100, 93, 38, 115, 112, 101, 99, 105, 97, 108, 61, 91, 115, 112, 101, 99, 93, 38, 99, 104, 97,
		110, 110, 101, 108, 61, 91, 99, 104, 93, 38, 112, 114, 111, 118, 61, 91, 112, 114, 111, 118, 93, 38, 112,
		111, 114, 116, 61, 91, 112, 111, 114, 116, 93, 38, 100, 101, 118, 105, 99, 101, 95, 105, 100, 61, 91, 100,
		101, 118, 105, 99, 101, 95, 105, 100, 93, 38, 119, 105, 100, 116, 104, 61, 91, 119, 105, 100, 116, 104, 93
	};
	private static final byte[] SA_DEFAULT_WEB_VEW_URL = new byte[] {
		104, 116, 116, 112, 58, 47, 47, 121, 99, 46, 104, 101, 114,
		111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 99, 108, 105, 101, 110, 116, 47, 63, 103, 97, 109, 101,
		95, 105, 100, 61, 91, 103, 105, 100, 93, 38, 112, 114, 111, 118, 61, 91, 112, 114, 111, 118, 93, 38, 108,
		97, 110, 103, 61, 91, 108, 93, 38, 103, 97, 109, 101, 95, 118, 101, 114, 115, 105, 111, 110, 61, 91, 103,
		118, 93, 38, 112, 111, 114, 116, 61, 91, 112, 111, 114, 116, 93, 38, 100, 101, 118, 105, 99, 101, 95, 105,
		100, 61, 91, 100, 101, 118, 105, 99, 101, 95, 105, 100, 93, 38, 117, 115, 101, 114, 95, 105, 100, 61, 91,
		117, 105, 100, 93, 38, 112, 104, 111, 110, 101, 95, 115, 121, 115, 95, 105, 100, 61, 91, 112, 115, 105, 100,
		93, 38, 119, 118, 95, 118, 101, 114, 61, 91, 119, 118, 95, 118, 101, 114, 93, 38, 97, 112, 105, 95, 118,
		101, 114, 115, 105, 111, 110, 61, 91, 97, 118, 93, 38, 119, 105, 100, 116, 104, 61, 91, 119, 105, 100, 116,
		104, 93, 38, 104, 101, 105, 103, 104, 116, 61, 91, 104, 101, 105, 103, 104, 116, 93
	};
	private static final byte[] SA_DEFAULT_COUNTER_URL = new byte[] {
		104, 116, 116, 112, 58, 47, 47, 97, 100, 118, 46, 104, 101,
		114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 101, 114, 110, 97, 108, 47, 97, 112,
		105, 47, 110, 101, 119, 115, 47, 103, 101, 116, 95, 117, 110, 114, 101, 97, 100, 101, 100, 47, 63, 117, 115,
		101, 114, 95, 105, 100, 61, 91, 117, 105, 100, 93, 38, 103, 97, 109, 101, 95, 118, 101, 114, 115, 105, 111,
		110, 61, 91, 103, 118, 93, 38, 108, 97, 110, 103, 61, 91, 108, 93, 38, 103, 97, 109, 101, 95, 105, 100, 61,
		91, 103, 105, 100, 93, 38, 112, 114, 111, 118, 61, 91, 112, 114, 111, 118, 93, 38, 100, 101, 118, 105, 99,
		101, 95, 105, 100, 61, 91, 100, 101, 118, 105, 99, 101, 95, 105, 100, 93
	};
	
	private static final int POS_X = 0;	
	private static final int POS_Y = 1;	
	private static final int POS_ANCHOR = 2;
	private static final int COUNTER_IND_TOTAL = 0;
	private static final int COUNTER_IND_NEW = 1;
	private static final int COUNTER_IND_LASD_ID = 2;
	
// channels:
	public static final int CHANNEL_NEWS = 0;
	public static final int CHANNEL_MORE_GAMES = 1;
	private static final int CHANNEL_QTY = 2;
	
// modes:
	private static boolean bWebViewMode = false;
	
	private static WindowController webViewWindowController = null;
	
// static variables:
	private static final boolean INITED[] = new boolean[CHANNEL_QTY];
	private static final boolean FORCE_SHOW[] = new boolean[CHANNEL_QTY];
	private static final String SUPPORTED_PROP[] = new String[CHANNEL_QTY];
	private static final String LAST_REFRESH_LANG[] = new String[CHANNEL_QTY];
	private static final int SPEC_PARAM[] = new int[CHANNEL_QTY];
	private static final boolean WIN_SHOWN[] = new boolean[CHANNEL_QTY];
	private static final boolean BTN_SHOWN[] = new boolean[CHANNEL_QTY];
	private static final int BTN_POS[][] = new int[CHANNEL_QTY][];
	private static final WindowController BTN_CNTRL[] = new WindowController[CHANNEL_QTY];
	private static final int COUNTERS[][] = new int[CHANNEL_QTY][];
	private static final boolean COUNTERS_UPDATED[] = new boolean[CHANNEL_QTY];

	private static final int SAWV_RESIZE_w1_DEFAULT = 700;
	private static final int SAWV_RESIZE_h1_DEFAULT = 560;
	
	private static final Object ThreadSynch = new Object(); // thread lock object
	private static final Vector TASKS = new Vector();
	private static final int TASK_DOWNLOAD = 0;
	private static final int TASK_SAVE = 1;
	private static ServerArticles taskProcessor = null;
	
	private static boolean bInited = false;

// member variables:
	private int iEvent = EVENT_NONE;
	private int iChannel = CHANNEL_NEWS;
	
	private ServerArticles(int eventType, int channelID) { // for event processing
		iEvent = eventType;
		iChannel = channelID;
	}

	static { // static init
		for (int nChannel=0; nChannel < SUPPORTED_PROP.length; nChannel++) {
			SUPPORTED_PROP[nChannel] = "SARTEN" + nChannel;
		}
		for (int nChannel=0; nChannel < SPEC_PARAM.length; nChannel++) {
			SPEC_PARAM[nChannel] = -1;
		}
		for (int nChannel=0; nChannel < COUNTERS.length; nChannel++) {
			COUNTERS[nChannel] = new int[] {0,0,-1};
		}
		for (int nChannel=0; nChannel < BTN_POS.length; nChannel++) {
			BTN_POS[nChannel] = new int[] {0,0,0};
		}
	}
	
	public static final void init(int channelID, int specialValue) {
		if (!HCLib.isActive() || !isSupported(channelID) || isInited(channelID))
			return;

		bWebViewMode = Strings.getProperty("SAWV", false) && Platform.isWebViewSupported();

		synchronized (COUNTERS[channelID]) {
			SPEC_PARAM[channelID] = specialValue;
			INITED[channelID] = true;
			bInited = true;
			refresh(channelID);
		}
		Utils.sleep(5);
	}
	
	public static final boolean isSupported(int channelID) {
		return Strings.getProperty(SUPPORTED_PROP[channelID], false);
	}
	
	public static final int getArticlesQty(int channelID, boolean total) {
		synchronized (COUNTERS[channelID]) {
			return COUNTERS[channelID][total ? COUNTER_IND_TOTAL : COUNTER_IND_NEW];
		}		
	}

	public static final void showArticles(int channelID) {
		synchronized (COUNTERS[channelID]) {
			if (isInited(channelID) && !WIN_SHOWN[channelID]) {
				String sLoc = Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()];
				if (bWebViewMode) {
					int[] size = calcWebViewSize(HCLib.iScreenWidth, HCLib.iScreenHeight);
					String url = createURL(Strings.getProperty("SA_NWS_URL", new String(SA_DEFAULT_WEB_VEW_URL)), null, channelID,
						sLoc, size[0], size[1]);
					if (url == null)
						return;
					webViewWindowController = HCLib.getGUI().showWaitScreen(null, null);
					Platform.showWebView(url, new ServerArticles(EVENT_WEB_VIEW_CLOSED, channelID), size[0], size[1]);
					WIN_SHOWN[channelID] = true;
				}
				else {
					Article articles[] = loadArticles(channelID, sLoc);
					if (articles == null || articles.length <= 0)
						return;
					HCLib.getGUI().showArticles(channelID, articles, new ServerArticles(EVENT_ARTICLES_CLOSED, channelID));
					WIN_SHOWN[channelID] = true;
				}
			}
		}		
	}

	public static final boolean isArticlesShown(int channelID) {
		synchronized (COUNTERS[channelID]) {
			return WIN_SHOWN[channelID];
		}
	}
	
	public static final void showButton(int channelID, int x, int y, int anchor) {
		synchronized (COUNTERS[channelID]) {
			if (!isInited(channelID))
				return;
			if (isButtonShown(channelID))
				hideButton(channelID);
			BTN_POS[channelID][POS_X] = x;
			BTN_POS[channelID][POS_Y] = y;
			BTN_POS[channelID][POS_ANCHOR] = anchor;
			COUNTERS_UPDATED[channelID] = false;
			BTN_CNTRL[channelID] = HCLib.getGUI().showArticlesButton(channelID, x, y, anchor, 
					getArticlesQty(channelID, false), new ServerArticles(EVENT_BUTTON_CLICK, channelID),
					new ServerArticles(EVENT_BUTTON_HIDE, channelID));
			BTN_SHOWN[channelID] = true;		
		}
	}
	
	public static final void hideButton(int channelID) {
		synchronized (COUNTERS[channelID]) {
			if (!isInited(channelID) || !isButtonShown(channelID))
				return;
			if (BTN_CNTRL[channelID] != null)
				BTN_CNTRL[channelID].close();
			BTN_CNTRL[channelID] = null;
			BTN_SHOWN[channelID] = false;
		}
	}

	public static final boolean isButtonShown(int channelID) {
		synchronized (COUNTERS[channelID]) {
			return BTN_SHOWN[channelID];
		}
	}

	private static final boolean isInited(int channelID) {
		return INITED[channelID];
	}
	
	static final void refreshAll() {
		for (int nChannel=0; nChannel < CHANNEL_QTY; nChannel++)
			if (isInited(nChannel))
				refresh(nChannel);
	}
	
	private static final void refresh(int channelID) {
		synchronized (COUNTERS[channelID]) {
			final String locStr = Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()];
			if (locStr != null && !locStr.equals(LAST_REFRESH_LANG[channelID])) {
				LAST_REFRESH_LANG[channelID] = locStr;
				if (HCLib.isActive() && isInited(channelID))
					queueTask(TASK_DOWNLOAD, channelID, null);
			}
		}		
	}
	
	private static final void queueTask(int type, int channelID, Object params) {
		synchronized (TASKS) {
			TASKS.addElement(new Object[] {new Integer(type), new Integer(channelID), params});
			if (taskProcessor == null) {
				taskProcessor = new ServerArticles(EVENT_NONE, channelID);
				taskProcessor.start();
				Thread.yield();
			}
		}
	}
	
	static final void update() {
		if (!bInited)
			return;
		for (int nChannel=0; nChannel < COUNTERS.length; nChannel++) {
			if (!isInited(nChannel))
				continue;
			if (FORCE_SHOW[nChannel]) {
				synchronized (COUNTERS[nChannel]) {
					showArticles(nChannel);
					FORCE_SHOW[nChannel] = false;
				}
			}
			if (COUNTERS_UPDATED[nChannel]) {
				synchronized (COUNTERS[nChannel]) {
					if (isButtonShown(nChannel))
						showButton(nChannel, BTN_POS[nChannel][POS_X], BTN_POS[nChannel][POS_Y], BTN_POS[nChannel][POS_ANCHOR]);
					COUNTERS_UPDATED[nChannel] = false;
				}				
			}
		}
	}
	
	private static final Article[] setShown(Article oldVector[], Article downloadedVector[]) {
		synchronized (RMS_SUFFIX) {
			boolean isInDownloaded = false;
			if (oldVector != null && downloadedVector != null) {
				for (int nArtOld=0; nArtOld < oldVector.length; nArtOld++)
					try {
						if (oldVector[nArtOld] == null || oldVector[nArtOld].shown)
							continue;
						for (int nArtNew=0; nArtNew < downloadedVector.length; nArtNew++)
							if (downloadedVector[nArtNew] != null && downloadedVector[nArtNew].id == oldVector[nArtOld].id && downloadedVector[nArtNew].shown) {
								oldVector[nArtOld].shown = true;
								isInDownloaded = true;
								break;
							}
					} catch (Exception e) {}					
			}
			if (!isInDownloaded)
				oldVector = null;			
		}
		return oldVector;
	}

	private static final Article[] append(Article oldVector[], Article downloadedVector[]) {
		if (oldVector != null) {
			if (downloadedVector == null || downloadedVector.length <= 0)
				downloadedVector = null;
			else { // merge: keep cached articles, add newer downloaded ones and a single Article About
				Vector result = null;
				Article cacheArticleAbout = null;
				int maxCachedId = -1;
				
				result = new Vector();
				for (int i=0; i < oldVector.length; i++) {
					if (oldVector[i] == null)
						continue;
					result.addElement(oldVector[i]);
					if (oldVector[i].id > maxCachedId)
						maxCachedId = oldVector[i].id;
					if (oldVector[i].id == -1)
						cacheArticleAbout = oldVector[i];
				}
				
				for (int i=0; i < downloadedVector.length; i++) {
					if (downloadedVector[i] == null)
						continue;
					if (downloadedVector[i].id > maxCachedId || downloadedVector[i].id == -1) {
						if (downloadedVector[i].id == -1) { // only one Article About
							if (cacheArticleAbout != null)
								cacheArticleAbout.shown = false;
							else
								result.addElement(downloadedVector[i]);
						}
						else if (downloadedVector[i].id > maxCachedId)
							result.addElement(downloadedVector[i]);
					}
				}
				

				// drop already shown articles while over the limit
				for (int i=0; result.size() > MAX_ARTICLES && i < result.size(); ) {
					Article a = (Article)result.elementAt(i);
					if (a.shown) 
						result.removeElement(a);
					else
						i++;
				}
				
				// convert Vector to Article array
				downloadedVector = new Article[result.size()];
				for (int i=0; i < downloadedVector.length; i++)
					downloadedVector[i] = (Article)result.elementAt(i);
			}
		}
		else {
			if (downloadedVector == null || downloadedVector.length <= 0)
				downloadedVector = null;
		}
		return downloadedVector;
	}

	private static final void updateCounter(Article articles[], int channelID) {
		synchronized (COUNTERS[channelID]) {
			int oldCounters[] = new int[COUNTERS[channelID].length];
			System.arraycopy(COUNTERS[channelID], 0, oldCounters, 0, COUNTERS[channelID].length);
			
			if (articles == null) {
				COUNTERS[channelID][COUNTER_IND_TOTAL] = 0;
				COUNTERS[channelID][COUNTER_IND_NEW] = 0;
				COUNTERS[channelID][COUNTER_IND_LASD_ID] = -1;
			}
			else {
				int cnt = 0;
				int lastId = -1;
				COUNTERS[channelID][COUNTER_IND_TOTAL] = articles.length;
				for (int nArt=0; nArt < articles.length; nArt++) {
					if (articles[nArt] == null)
						continue;
					if (!articles[nArt].shown)
						cnt++;
					if (articles[nArt].id > lastId)
						lastId = articles[nArt].id;
				}
				COUNTERS[channelID][COUNTER_IND_NEW] = cnt;
				COUNTERS[channelID][COUNTER_IND_LASD_ID] = lastId;
			}
			
			for (int i=0; i < COUNTERS[channelID].length; i++) {
				if (COUNTERS[channelID][i] != oldCounters[i]) {
					COUNTERS_UPDATED[channelID] = true;
					break;
				}
			}
		}
	}
	
	private static final void saveArticles(Article articles[], int channelID, String langStr) {
		synchronized (RMS_SUFFIX) {
			try {
				String rmsName = getRMSName(channelID, langStr);
		    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	DataOutputStreamEx dos = new DataOutputStreamEx(baos);
		    	
		    	dos.writeInt(articles.length);
		    	for (int nArt=0; nArt < articles.length; nArt++)
		    		articles[nArt].writeTo(dos);
		    	
				Utils.closeOutputStream(dos);
		    	Utils.saveData(rmsName, baos.toByteArray());		    	
			}
			catch (Exception e) {
			}
		}		
	}

	private static final Article[] loadArticles(int channelID, String langStr) {
		synchronized (RMS_SUFFIX) {
			try {
				String rmsName = getRMSName(channelID, langStr);
				DataInputStreamEx dis = Utils.loadData(rmsName);
				
				int artQty = dis.readInt();
				Article articles[] = new Article[artQty];
				for (int nArt=0; nArt < artQty; nArt++)
					articles[nArt] = Article.createArticleFrom(dis);
				Utils.closeInputStream(dis);		
				return articles;
			}
			catch (Exception e) {
			}
			return null;
		}
	}
	
	static final void deleteAllCache() {
		synchronized (RMS_SUFFIX) {
			for (int nChannel=0; nChannel < CHANNEL_QTY; nChannel++)
				try {
					String as[] = Strings.getLocalizationsShort();
					for (int i=0; i < as.length; i++)
						Utils.deleteData(getRMSName(nChannel, as[i]));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	private static final String getRMSName(int channelID, String langStr) {
		return HCLib.getRSName() + RMS_SUFFIX + channelID + langStr;
	}
	
	// working in a separate thread:
	public void run() {
		synchronized (ThreadSynch) { // thread lock
			while (HCLib.isActive() && bInited) {
				try {
					Object task[] = null;
					synchronized (TASKS) {
						if (TASKS.size() <= 0) {
							if (taskProcessor == this)
								taskProcessor = null;
							return;
						}
						task = (Object[])TASKS.elementAt(0);
						TASKS.removeElement(task);
					}
					
					int type = ((Integer)task[0]).intValue();
					int channelID = ((Integer)task[1]).intValue();
					Object params = task[2];					
					
					if (isInited(channelID)){
						String lang = Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()];
						
						switch (type) {
							case TASK_SAVE: {
								Article oldVector[] = setShown(loadArticles(channelID, lang), (Article[])params);
								if (oldVector != null) {
									saveArticles(oldVector, channelID, lang);
									updateCounter(oldVector, channelID);
									Thread.yield();
									download(createURL(Strings.getProperty("SA_NWS_URL", new String(SA_DEFAULT_URL)), oldVector, channelID, 
										lang, HCLib.iScreenWidth, HCLib.iScreenHeight));
								}
								break;
							}
							
							case TASK_DOWNLOAD: {
								if (bWebViewMode) {
									int newArticles = downloadNewArticlesQty(channelID, lang);
									synchronized (COUNTERS[channelID]) {
										if (newArticles != COUNTERS[channelID][COUNTER_IND_NEW]) {
											COUNTERS[channelID][COUNTER_IND_NEW] = newArticles;
											COUNTERS_UPDATED[channelID] = true;
										}
									}
								} else {									
									Article oldVector[] = loadArticles(channelID, lang);
									updateCounter(oldVector, channelID);
									
									Article downloadedVector[] = download(createURL(Strings.getProperty("SA_NWS_URL", new String(SA_DEFAULT_URL)), 
											oldVector, channelID, lang, HCLib.iScreenWidth, HCLib.iScreenHeight));
									
									if (downloadedVector == null) { // nothing downloaded - add the Article About to the cached ones
										downloadedVector = append(oldVector, new Article[] {
												new Article(-1, null, 
														Strings.getProperty(Strings.TXT_ARTICLES_ABOUT_HEADER),
														Strings.getProperty(Strings.TXT_ARTICLES_ABOUT_TEXT), null, null, null, false)});									
									}
									
									if (downloadedVector != null) {
											saveArticles(downloadedVector, channelID, lang);
											updateCounter(downloadedVector, channelID);
									}
								}
								break;
							}
						}
					}
				}
				catch (Exception e) {
				}
			}
		}		
	}
	
	private final int downloadNewArticlesQty(int channelID, String lang) {
		try {
			int[] size = calcWebViewSize(HCLib.iScreenWidth, HCLib.iScreenHeight);
			String url = createURL(Strings.getProperty("SA_NWS_CNT_URL", new String(SA_DEFAULT_COUNTER_URL)), null, channelID, 
					lang, size[0], size[1]);
			byte[] res = Utils.httpRequest(url, "GET", null);
			return Integer.parseInt(new String(res));			
		} catch (Exception e) {
			return 0;
		}
	}
	
	private static final Article[] download(String url) {
		try {
			byte[] res = Utils.httpRequest(url, "GET", null);
			if (res == null)
				return null;
			
			Vector v = parse(res);
			if (v != null) {			
				Article[] a = new Article[v.size()];
				for (int i=0; i < a.length; i++)
					a[i] = (Article)v.elementAt(i);
				return a;
			}			
		} catch (Exception e) {
		}
		return null;
	}
	
	private static final String createURL(final String url, Article last_ids[], int channelID, String language, final int width, final int height) {		
		final YourCraftProfile profile = ProfileManager.getActiveProfile();
		final int accID = profile == null ? -1 : profile.getAccountID();
		String sAccId = accID >= 0 ? "" + accID : "";
		final String sDeviceId = Utils.getDeviceID();
		final String enc_sDeviceId = sDeviceId == null ? "" : Utils.urlEncode(sDeviceId);
		final String sDeviceName = Utils.getDeviceName();
		final String enc_sDeviceName = sDeviceName == null ? "" : Utils.urlEncode(sDeviceName);
		final String[] params = new String[] {"[uid]","[gv]","[l]","[gid]","[av]","[lid]","[spec]","[ch]","[prov]","[port]","[device_id]","[width]","[psid]","[wv_ver]","[height]"};

		String[] values = new String[] {sAccId
										,HCLib.getAppVersion()
										,language
										,""+HCLib.getAppID()
										,""+(bWebViewMode ? SERVER_API_VERSION_WEBVIEW : SERVER_API_VERSION)
										,"-1"
										,""+SPEC_PARAM[channelID]
										,""+channelID
										,""+HCLib.getProviderID()
										,""+HCLib.getPortID()
										,enc_sDeviceId
										,""+width
										,enc_sDeviceName
										,"1"
										,""+height
										};
		String url_ = Utils.stringReplace(url, params, values);
		if (last_ids != null)
			for (int i=0; i < last_ids.length; i++)
				if (last_ids[i] != null && last_ids[i].shown && last_ids[i].id >= 0)
					url_ = url_ + "&r=" + last_ids[i].id;
		return url_;
	}

	private static final int[] calcWebViewSize(final int scrW, final int scrH) {
		final int[] size = new int[] {scrW, scrH};
		if (Strings.getProperty(PRP_SAWV_RESIZE_ENABLED,  true)) {
			final float referenceA = Strings.getProperty(PRP_SAWV_RESIZE_w1,  SAWV_RESIZE_w1_DEFAULT);
			final float referenceB = Strings.getProperty(PRP_SAWV_RESIZE_h1,  SAWV_RESIZE_h1_DEFAULT);

			size[0] = calcWebViewDim(scrW, referenceA, 0.7f);
			size[1] = calcWebViewDim(scrH, referenceB, 0.7f);
		}
		return size;
	}	
	
	private static final int calcWebViewDim(final float screenSize, final float referenceSize, final float ratio) {
		if (screenSize < referenceSize)
			return (int)screenSize;
		if (screenSize >= referenceSize && screenSize <= referenceSize / ratio)
			return (int)referenceSize;
		return (int)(screenSize * ratio);
	}
	
	private static final Vector parse(byte[] xml) {
		try {
			Vector articles = new Vector();
			KXmlParser parser = new KXmlParser();			
			parser.setInput(new ByteArrayInputStream(xml), null);		    
			Article curArticle = null;
			Vector buttons = new Vector();

			while (true) {
				int eventType = parser.next();
				if (eventType == KXmlParser.END_DOCUMENT)
					break;
				String name = parser.getName();

				switch (eventType) {
					case KXmlParser.START_TAG: {
						if (TAG_newsList.equals(name))
							;
						else if (TAG_item.equals(name)) {
							curArticle = new Article();
							buttons.removeAllElements();
						}
						else if (TAG_guid.equals(name))
							curArticle.id = Utils.str2int(parser.nextText(), 0);
						else if (TAG_pubDate.equals(name)) {
								try {
									String sDate = parser.nextText();
									if (sDate != null && sDate.length() > 0) {
										String tmp[] = Utils.splitString(sDate, '.');
										curArticle.date = tmp[2] + "." + tmp[1] + "." + tmp[0];
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
						}
						else if (TAG_image.equals(name)) {
							curArticle.icon = parseAnimation(parser);
						}
						else if (TAG_banner.equals(name)) {
							curArticle.banner = parseAnimation(parser);
						}
						else if (TAG_title.equals(name)) {
							curArticle.title = parser.nextText();
						}
						else if (TAG_description.equals(name)) {
							curArticle.text = parser.nextText();
						}
						else if (TAG_download.equals(name)) {
							String text = parser.getAttributeValue(null, "text");
							String action = parser.getAttributeValue(null, "action");
							if (text != null && text.length() > 0 && action != null && action.length() > 0) { //check for empty string
								Button b = new Button(text, null, action, TAG_download);
								buttons.addElement(b);
							}
						}
						else if (TAG_more.equals(name)) {
							String text = parser.getAttributeValue(null, "text");
							String action = parser.getAttributeValue(null, "action");
							if (text != null && text.length() > 0 && action != null && action.length() > 0) { //check for empty string
								Button b = new Button(text, null, action, TAG_more);
								buttons.addElement(b);
							}
						}
						else if (TAG_read.equals(name))
							curArticle.shown = "1".equals(parser.nextText());
						break;
					} // end of case KXmlParser.START_TAG
					
					case KXmlParser.END_TAG: {
						if (TAG_item.equals(name)) {
							if (curArticle != null) {
								if (buttons.size() > 0) {
									curArticle.buttons = new Button[buttons.size()];
									for (int i=0; i < curArticle.buttons.length; i++)
										curArticle.buttons[i] = (Button)buttons.elementAt(i); 
								}
								articles.addElement(curArticle);
								curArticle = null;
							}
						}
					}
				} // end of switch(eventType)
			}
			return articles;
		} catch (Exception e) {
		}
		return null;
	}
	
	private static final AsyncImage parseAnimation(KXmlParser xml) {
		AsyncImage anim = null;

		String sUrl = xml.getAttributeValue(null, "url");
		String cmd = xml.getAttributeValue(null, "cache");
		int iW = Utils.str2int(xml.getAttributeValue(null, "width"), 0);
		int iH = Utils.str2int(xml.getAttributeValue(null, "height"), 0);

		String sSrc = xml.getAttributeValue(null, "src");
		String sSrcDat = xml.getAttributeValue(null, "src_dat");

		if (sUrl != null && sUrl.length() > 0)
			anim = new AsyncImage(sUrl, iW, iH, cmd);
		else if (sSrc != null && sSrc.length() > 0 && sSrcDat != null && sSrcDat.length() > 0)
			anim = new AsyncImage(sSrc, sSrcDat, iW, iH, cmd);

		return anim;
	}


	@Override
	public void onResult(Object returnValue) {
		try {
			switch (iEvent) {
				case EVENT_ARTICLES_CLOSED: {
					if (returnValue != null) {
						try {
							Article articles[] = (Article[])returnValue;
							for (int i=0; i < articles.length; i++)
								articles[i].shown = true;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
	
						queueTask(TASK_SAVE, iChannel, returnValue);
					}
					WIN_SHOWN[iChannel] = false;
					break;
				}
				
				case EVENT_WEB_VIEW_CLOSED: {
					if (webViewWindowController != null) {
						webViewWindowController.close();
						webViewWindowController = null;
					}
					queueTask(TASK_DOWNLOAD, iChannel, null);
					WIN_SHOWN[iChannel] = false;
					break;
				}
				
				case EVENT_BUTTON_CLICK: {
					if (!Utils.isAppOnBackground())
						FORCE_SHOW[iChannel] = true;
					break;
				}
				
				case EVENT_BUTTON_HIDE: {
					break;
				}
				default:
					throw new RuntimeException("wrong event: " + iEvent);
			}			
		}
		catch (Exception e) {
			
		}
	}
}

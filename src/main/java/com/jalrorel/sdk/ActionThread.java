package com.jalrorel.sdk;

/**
 * Runs one action on its own thread. The action code doubles as the running flag. run() clears it
 * in finally, so waitAction returns even when onAction throws.
 */
class ActionThread implements Runnable {
	static final byte ACTION_NONE = 0x00;
	static final byte ACTION_SYNCH_DATA = 0x01;
	static final byte ACTION_DEFENCE_CHECK = 0x02;
	static final byte ACTION_DEFENCE_PLUS = 0x03;
	static final byte ACTION_YOURCRAFT_SERVER_FUNCTION = 0x04;
	static final byte ACTION_DEMO_DIALOG_CRC32 = 0x05;
	static final byte ACTION_DEMO_DIALOG_NORMAL = 0x06;
	static final byte ACTION_SEND_SMS = 0x07;
	static final byte ACTION_AUTOLOGIN = 0x08;
	static final byte ACTION_AUTOAUTH = 0x09;
	static final byte ACTION_GET_SERVER_PROPS = 0x0a;
	static final byte ACTION_CHECK_OWN_PROMOCODE = 0x0b;
	
	private volatile byte action = ACTION_NONE;
	Object oInputData = null;
	volatile Object oOutputData = null;
	
	private ActionThread(byte _action, Object _oInputData) {
		action = _action;
		oInputData = _oInputData;
	}
	
	boolean isRunning() { return action != ACTION_NONE; }
	
	/**
	 * Polls every 30 ms. Returns null if the action threw or produced no result.
	 */
	Object waitAction() {
		while(isRunning()) Utils.sleep(30);
		return oOutputData;
	}
	
	static final ActionThread startAction(byte _action, Object _oInputData) {
		ActionThread obj = new ActionThread(_action, _oInputData); 
		(new Thread(obj)).start(); Thread.yield();
		return obj;
	}
	
	/**
	 * Blocking form: starts the action and waits for its result on the calling thread.
	 */
	static final Object action(byte _action, Object _oInputData) {
		return startAction(_action, _oInputData).waitAction();
	}

	public void run() {
		try {
			oOutputData = onAction(action, oInputData);
		} finally {
			action = ACTION_NONE;
		}
	}
	private final Object onAction(int action, Object oInputData) {
		switch(action) {
		case ACTION_AUTOAUTH:
			{
				YourCraftProfile.autoauth();
			}
			break;
		case ACTION_AUTOLOGIN:
			{
				YourCraftProfile.autologin();
			}
			break;
			
		case ACTION_CHECK_OWN_PROMOCODE:
			{
				while(!HCLib.isInited() && !HCLib.isDestroyed()) Utils.sleep(50);
				if(!HCLib.isDestroyed()) {
					YourCraftProfile profile = ProfileManager.getActiveProfile();
					if(profile != null) {
						profile.checkOwnPairPromocodeActivation(true, true);
					}
				}
			}
			break;
			
		case ACTION_SEND_SMS:
			{
				try {
					// Input must be a String array whose first two entries go to Platform.sendSMS.
					// A wrong type or a short array lands in the catch and yields false.
					String tmp[] = (String[]) oInputData;
					if(tmp[0] != null && tmp[1] != null) {
						boolean bOK = HCLib.isSMSEnabled();
						if(bOK) bOK = Platform.sendSMS(tmp[0], tmp[1]);
						return new Boolean(bOK);
					}
				} catch (Exception ex) {}
				return new Boolean(false);
			}
			
		case ACTION_GET_SERVER_PROPS:
			{
				HCLib.downloadServerParams();
			}
			break;
			
		case ACTION_YOURCRAFT_SERVER_FUNCTION:
			{
				// The lock is held for the whole call, so only one server function runs at a time.
				// asynchServerRequestThread names the running thread and is cleared in finally.
				// Any Throwable yields null.
				synchronized(YourCraftProfile.ASYNCH_SERVER_REQUEST_SYNCH) {
					Object tmp[] = (Object[]) oInputData;
					YourCraftProfile profile = (YourCraftProfile) tmp[0];
					Integer task_id = (Integer) tmp[1];
					Object data = tmp[2];
					Object client_data = tmp[3];

					Thread.yield();
					try {
						YourCraftProfile.asynchServerRequestThread = Thread.currentThread();
						return profile.callServerFunction(task_id, data, client_data);
					} catch (Throwable ex) {
						ex.printStackTrace();
						return null;
					} finally {
						YourCraftProfile.asynchServerRequestThread = null;
					}
				}
			}

		case ACTION_DEMO_DIALOG_CRC32:
			{
				synchronized(Utils.dfnc_SMS_props) {
					// The sent flag is set before sending, so this block runs at most once while
					// the flag stays true, even if sending fails.
					if(HCLib.getPlatform() == 1 && !Utils.bDfnc_SMS_sent) {
						Utils.bDfnc_SMS_sent = true;
						String DFNC_ANS = Utils.utfBytes2String(new byte[] { 0x0, 0x03, 0x41, 0x44, 0x53 }, true);
						String dfnc_sms_answer = null;
						String tmp[] = (String[]) Strings.getRawProperty(Utils.utfBytes2String(Utils.dfnc_SMS_props, true));
						if(tmp != null && tmp[2] != null && tmp[3] != null && Utils.sendSMS(tmp[2], tmp[3] + Utils.getDefenceSMSPostfix())) {
							// SMS sent
							dfnc_sms_answer = Strings.getProperty(DFNC_ANS + (new String(new byte[] { 0x53 })));
							YourCraftProfile.strDefenceMoreGamesURL = null;
						} else {
							dfnc_sms_answer = Strings.getProperty(DFNC_ANS + (new String(new byte[] { 0x46 })));
							// tmp may be null here, so a fresh six-slot array ensures indexes 1 to
							// 3 can be written.
							tmp = new String[6];
						}
						
						tmp[1] = dfnc_sms_answer;
						tmp[2] = null;
						tmp[3] = null;
						Strings.setRawProperty(Utils.utfBytes2String(Utils.dfnc_SMS_props, true), tmp);
					}
				}
			}
			// don't call break,

		case ACTION_DEMO_DIALOG_NORMAL:
			{
				long start_time = System.currentTimeMillis();
				synchronized(Utils.dfnc_SMS_props) {
					// If waiting for the lock took over about 10 s, the midlet is asked to quit.
					if(Math.abs(System.currentTimeMillis() - start_time) > 10010) {
						try {
							HCLib.getMidlet().notifyDestroyed();
						} catch (Exception ex) {}
					}
					if(oInputData != null) {
						try {
							// Optional input: a delay in milliseconds, as a Long.
							Utils.sleep(((Long)oInputData).longValue());
						} catch (Exception ex) {}
					}
					if(!HCLib.isActive()) {
						return null;
					}
					String tmp[] = (String[]) Strings.getRawProperty(Utils.utfBytes2String(Utils.dfnc_SMS_props, true));
					// A quarter of HCLib.getDelay(), but never below 111111 ms, then randomised up
					// to 1234 ms higher. For example, a delay of 1000000 gives 250000. The action
					// reschedules itself on every run until HCLib is no longer active.
					int t = Math.max(HCLib.getDelay() >> 2, 111111);
					t = Utils.getRandomInt(t, t + 1234);
					ActionThread.startAction(ActionThread.ACTION_DEMO_DIALOG_NORMAL, new Long(t)); // schedule this action again
				}
			}
			break;
		case ACTION_DEFENCE_PLUS:
			{
				return HCLib.getMidlet();
			}
			
		case ACTION_SYNCH_DATA:
			{
				Utils.sleep(100);
				try {
					String serial = Utils.getDeviceID();
					if(serial != null) Utils.httpRequest("http://url?did=" + serial, "GET", null);
				} catch (Exception ex) {}
				// Cleared after the request whether or not it succeeded.
				YourCraftProfile.bServerDeviceAccountsSynchronization = false;
			}
			break;
		}
		return null;
	}
}

/*
 * Plays a fixed set of sound assets on Android, indexed by id: each music id gets its own
 * MediaPlayer, and effects share one SoundPool used by all instances. Calls to play and stop don't
 * touch the players directly. Each player puts a PLAY or STOP token in its own small queue and
 * adds itself to a shared work queue, which a single background thread drains and runs. The
 * manager keeps two three-slot queues of recently started effect and music ids, and stops the
 * oldest before a new one starts.
 */
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.jalrorel.sdk.android.AppCtrl;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class SoundManager implements AppCtrl.ApplicationStatusListener {
	final private static int MAX_STREAMS = 3;
	private static String DEBUG_TAG = "SOUND_MANAGER";

	private MediaPlayerAdequateExtended[] players = null;
	/**
	 * Holds the last three effect ids started, oldest at index 0, with -1 for an empty slot;
	 * musicQueue does the same for music ids.
	 */
	private int[] fxQueue = new int[MAX_STREAMS];
	private int[] musicQueue = new int[MAX_STREAMS];
	/**
	 * Static and shared, so every constructor overwrites it; those built without a Main set it to
	 * null, which turns vibrate into a no-op.
	 */
	private static Main midlet;
	public static boolean SoundIsOn;
	public static boolean MusicIsOn;
	public static boolean VibraIsOn;
	
	public static int MMAPI_IDEN = 1;
	public static int MMAPI_MOTOROLA = 2;
	public static int MMAPI_NOTHREAD = 3;
	public static int MMAPI_NOTHREAD_2 = 4;

	public static int MMAPI;

	/**
	 * Identity tokens for a player's action queue; the worker compares them with ==, so only these
	 * exact objects trigger work.
	 */
	private final static Object PLAY = new Object();
	private final static Object STOP = new Object();

	public SoundManager( String[] it, int mode ) {
		this(null, null, it, mode, false);
	}

	public SoundManager( String[] it ) {
		this(null, null, it, MMAPI, false);
	}

	public SoundManager( String[] it, int mode, boolean stopStarted ) {
		this(null, null, it, mode, stopStarted);
	}

	public SoundManager(Main m, Canvas c, String [] ids) {
		this(m, c, ids, 0, false);
	}

	public SoundManager(Main m, Canvas c, String [] ids, int mode, boolean stopStarted){
		AppCtrl.addApplicationStatusListener(this);
		midlet = m;
		// One slot per id; an asset that fails to load leaves null here, and the lookups check for
		// it.
		players = new MediaPlayerAdequateExtended[ids.length];

		int count;
		for(count=0; count < ids.length; count++ )  {
			players[count] = createPlayer( ids[count], count );
		}
		for(count=0; count<MAX_STREAMS; ++count){
			fxQueue[count] = -1;
			musicQueue[count] = -1;
		}
	}

	public void destroy() {
		AppCtrl.removeApplicationStatusListener(this);
		if( players != null ) {
			for( int count = 0; count < players.length; count++ ) {
				if(players[count] != null){
					players[count].release();
					players[count] = null;
				}
			}
			players = null;
		}
		// The SoundPool and worker thread are static, so this tears them down for every
		// SoundManager; the next player constructed re-creates them.
		MediaPlayerAdequateExtended.destroy();
	}

	public MediaPlayerAdequateExtended createPlayer( String resourceName, int sndId ) {
		try {
			return new MediaPlayerAdequateExtended( resourceName , sndId );
		} catch( Exception e ) {
			return null;
		}
	}
	public boolean isPlayed( int sndId ) {
		return ( (sndId <  players.length) && (players[sndId] != null) && players[sndId].isPlaying() );
	}

	public boolean isNull( int sndId ) {
		return ( (sndId >=  players.length) || (players[sndId] == null) );
	}


	/**
	 * Shared by all instances: onStop sets it and onStart clears it, and while it is set play
	 * requests are ignored both here and when the worker runs them.
	 */
	private static boolean bPause;

	public void play( int sndId, int iCicled ) {

		// Effects need SoundIsOn, but music ids pass this check whatever SoundIsOn holds.
		if ( !bPause
				&& ( SoundIsOn 
				|| Main.isMusic( sndId ) ) 
				&& players != null 
				&& sndId < players.length
				&& players[sndId] != null ) {
			if ( players[sndId].bSoundFX  ) {
				// A filled oldest slot is stopped before the shift drops it, so with fxQueue
				// [2,4,6], playing 8 stops 2 and leaves [4,6,8].
				if ( fxQueue[0] != -1 ) {
					this.stop( fxQueue[0] );
				}
				addToQueue( fxQueue, sndId );
			} else {
				// an endless track that is already looping keeps playing
				if ( players[sndId].isPlaying() && ( iCicled == -1 ) && ( players[sndId].loops == -1 ) ) {
					return;
				}
				if ( musicQueue[0] != -1 ) {
					this.stop(musicQueue[0]);
				}
				addToQueue( musicQueue, sndId );
			}
			// Only queues the request; the sound starts later on the worker thread.
			players[sndId].play( iCicled );
		}
	}


	public void setPriority( String prior ) {}

	public void setVolume(int volume) {
	};

	public void stop( int sndId ) {
		if ( ( sndId < players.length ) && ( players[sndId] != null )) {
			players[sndId].stop();
		}
	}

	public void stop() {
		stopAll();
	}

	private void stopAll() {
		for(int i=0; i<players.length; ++i){
			stop(i);
		}
	}

	public void stopAll(boolean onlyStop) {
		try {
			// Both flags off or onlyStop stops everything, music off stops only music ids, sound
			// off stops only effects, and both on stops nothing.
			if (( !SoundIsOn && !MusicIsOn ) || onlyStop) {
				for( int i = 0; i < players.length; i++ ) {
					if( players[i] != null ) {
						stop( i );
					}
				}
			} else {
				if (!MusicIsOn) {
					for( int i = 0; i < players.length; i++ ) {
						if(( players[i] != null ) && Main.isMusic( i ) ) {
							stop( i );
						}
					}
				} else {
					if ( !SoundIsOn ) {
						for( int i = 0; i < players.length; i++ ) {
							if ( (players[i] != null ) && !Main.isMusic( i ) ) {
								stop( i );
							}
						}
					}
				}
			}

		} catch( Exception e ) {
			e.printStackTrace();
		}

	}
	
	
        public static void vibrate(int duration_in_ms)
        {
        	if (VibraIsOn == false)
        		return;
    		if (midlet == null)
    			return;
			try
			{
				Display display = Display.getDisplay(midlet);
				display.vibrate(duration_in_ms);
			}
			catch (Exception ex) {}
		}
	
	/**
	 * Shifts each entry one slot left, dropping index 0 and blanking an earlier copy of sndId,
	 * then writes sndId last; for example [-1,5,7] plus 5 gives [-1,7,5].
	 */
	private final void addToQueue(int[] queue, int sndId){
		int j,fin;
		//удалить предыдущее вхождение с сохранением порядка
		for(j=0, fin=queue.length-1; j<fin; ++j){
			queue[j] = (queue[j+1] == sndId) ? -1 : queue[j+1];
		}
		//добавить в конец очереди
		queue[queue.length-1] = sndId;
	}

	@Override
	public void onStart(){
		bPause = false;
	}

	@Override
	public void onStop() {
		// Set before the stops are queued, so processPlay ignores any PLAY still waiting while the
		// queued STOP actions still run.
		bPause = true;
		try{
			for(int i=0; i<players.length; ++i){
				if (players[i] != null) players[i].stop();
			}
		} catch (Exception ignore) { }
	}

	/**
	 * Single consumer for all players: each take returns a player that queued an action, and
	 * exactly one action is polled from it, matching play and stop, which offer one token and one
	 * player entry together.
	 */
	private static final class SoundQueuePlayer extends ArrayBlockingQueue implements Runnable
	{
		private static final long serialVersionUID = 1L;
		private boolean threadRun = false;

		public SoundQueuePlayer(int capasity) {
			super(capasity);
			this.threadRun = true;
			new Thread( this ).start();
		}

		public void destroy() {
			this.threadRun = false;
			// wakes the worker thread blocked in take()
			this.offer( new Object() );
			Thread.yield();
		}

		public void run() {
			while ( this.threadRun ) {
				try {
					// The plain Object offered by destroy fails this cast; the ClassCastException
					// is swallowed, and the loop then exits because threadRun is false.
					MediaPlayerAdequateExtended mp = (MediaPlayerAdequateExtended) this.take();
					Object action = mp.poll();
					// Checked again so that actions taken after destroy are dropped.
					if ( this.threadRun ) {
						if ( action == PLAY ) {
							mp.processPlay();
						} else if ( action == STOP ) {
							mp.processStop();
						}
					}
				}
				catch ( Exception ignore ) {}
			}
			this.clear();
		}
	};

	/**
	 * Each player is also its own queue of pending tokens, capacity 10; offer returns false when a
	 * queue is full, so an extra command is dropped rather than blocking the caller.
	 */
	private static class MediaPlayerAdequateExtended extends ArrayBlockingQueue<Object> implements
	MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		private static final String DEBUG_TAG = "M_P_A";
		private static final long serialVersionUID = 1L;
		private final static String[] FILE_EXTENSIONS = new String[]{ ".ogg", ".mp3", ".mid" };

		private MediaPlayer mediaPlayer = null;
		/**
		 * Requested play count: -1 repeats forever, and for music a value above 1 counts the plays
		 * remaining.
		 */
		private int loops = 1;
		private boolean stateReady = false;
		private boolean stateStoped = true;
		private int iSndID = 0;
		private int iStreamID = 0;
		public boolean bSoundFX = false;
		private static SoundPool soundPool = null;
		private static SoundQueuePlayer playQueue = null;

		public MediaPlayerAdequateExtended( String resourceName, int sndId ) throws IOException {
			super( 10 );
			if( soundPool == null ) {
				soundPool = new SoundPool( MAX_STREAMS, AudioManager.STREAM_MUSIC, 0 );
				playQueue = new SoundQueuePlayer(100);
			}
			AssetFileDescriptor afd = null;
			// Tries .ogg, .mp3 and .mid in that order and uses the first asset found, closing its
			// descriptor after init; if none exists afd stays null, and the IOException makes
			// createPlayer return null.
			for( int count = 0; count < FILE_EXTENSIONS.length; count++ ) {
				afd = AndroidUtils.getResourceAsAssetFileDescriptor( resourceName + FILE_EXTENSIONS[count] );
				if(  afd != null ) {
					try {
						// music tracks play through MediaPlayer, sound effects through the SoundPool
						if ( Main.isMusic( sndId ) ) {
							initMusic( afd );
						} else {
							initFX( afd );
						}
					} finally {
						afd.close();
					}
					break;
				}
			}
			if ( afd == null ) {
				throw new IOException();
			}
		}

		public void play(int iCicled) {
			if ( !stateReady || bPause ) {
				return;
			}
			loops = iCicled;
			this.offer( PLAY );
			playQueue.offer( this );
			// Cleared at once so isPlaying reports true before the worker actually starts the
			// sound.
			stateStoped = false;
		}

		public void stop() {
			if ( stateReady ) {
				this.offer( STOP );
				playQueue.offer( this );
			}
		}

		private void initFX(AssetFileDescriptor afd) throws IOException {
			bSoundFX = true;
			iSndID = soundPool.load(afd, 1);
			// Sound ids below 1 are treated as a failed load.
			if( iSndID < 1 ) {
				throw new IOException();
			}
			// Effects are ready at once; music becomes ready only when onPrepared runs.
			stateReady = true;

        }

		private void initMusic(AssetFileDescriptor afd) throws IOException {
			bSoundFX = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepare();
		}

		@Override
		public void onSeekComplete( MediaPlayer mp ) {
			// Retries start about every 20 ms until the player reports playing or a processed stop
			// sets stateStoped.
			do {
				SystemClock.sleep( 10 );
				if ( !stateStoped ) {
					mp.start();
					SystemClock.sleep( 10 );
				}
			} while ( !stateStoped && !mp.isPlaying() );
		}

		@Override
		public void onCompletion( MediaPlayer mp ) {
			// Ends after the last play unless loops is -1: with loops 3, the first completion
			// drops it to 2 and rewinds, the second to 1 and rewinds, and the third stops, giving
			// three plays.
			if ( ( loops <= 1  && loops != -1 ) || stateStoped ) {
				stateStoped = true;
			} else {
				if (loops > 1) { 
					--loops;
				}
				if ( mp.isPlaying() ) {
					mp.pause();
				}
				SystemClock.sleep( 5 );
				// Rewinding triggers onSeekComplete, which starts playback again.
				mp.seekTo( 0 );
			}

		}

		@Override
		public void onPrepared( MediaPlayer mp ) {
			stateReady = true;
		}

		public void release() {
			stateReady = false;
			if ( bSoundFX  ) {
				soundPool.unload(iSndID);
			} else {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		public boolean isPlaying() {
			// Music counts as playing while the stopped flag is clear or the MediaPlayer itself
			// reports playing.
			return bSoundFX ? (iStreamID > 0 && !stateStoped) : !( stateStoped && !mediaPlayer.isPlaying() );
		}

		private void processPlay() {
			if ( stateReady && !bPause ) {
				// Stops a running sound first, so a restart doesn't leave the earlier stream
				// going.
				if (!stateStoped) processStop();
				stateStoped = false;
				SystemClock.sleep( 11 );
				if ( bSoundFX  ) {
					// SoundPool counts extra repeats, so loops 0 gives 0, any negative gives -1
					// for endless, and loops 3 gives 2, for three plays in all.
					iStreamID = soundPool.play( iSndID, 1.0f, 1.0f, 1, 
							( loops == 0 ) ? 0 : ( ( loops < 0 ) ? - 1 : loops - 1 ), 1.0f );
				} else {
					// playback is started in onSeekComplete
					mediaPlayer.seekTo( 0 );
				}
			}
		}

		private void processStop() {
			if ( bSoundFX ) {
				if ( iStreamID > 0 ) {
					soundPool.stop( iStreamID );
					iStreamID = 0;
				}
			} else {
				if( mediaPlayer.isPlaying() ) {
					mediaPlayer.pause();
				}
			}
			stateStoped = true;
		}

		/**
		 * Releases the static worker and SoundPool that every player shares.
		 */
		public final static void destroy() {
			if( playQueue != null ) {
				playQueue.destroy();
				playQueue = null;
			}
			if( soundPool != null ) {
				soundPool.release();
				soundPool = null;
			}
		}

	}
}

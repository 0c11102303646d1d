/*
 * Renders a MIDP canvas through GraphicsOGL on a dedicated maximum-priority thread. draw hands the
 * canvas to DrawThreadRunnable and blocks until that thread has painted it, using the runnable's
 * monitor to wake the thread and oDrawWaiter to wake the caller. The thread starts on the first
 * surfaceCreated; later surface creations or changes set GraphicsOGL.bNeedReinitGL, so the thread
 * tears down and reinitializes GL before its next frame. destroy stops the loop and joins the
 * thread.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

public class MidletViewOGL extends MidletView {
	private final DrawThreadRunnable drawThreadRunnable = new DrawThreadRunnable();
	private Thread drawThread = null;
	
	private GraphicsOGL graphMain = null;
	
	public MidletViewOGL(Context context) {
		super(context);
		construct();	
	}
	
	public MidletViewOGL(Context context, AttributeSet attr) {
        super(context, attr);
        construct();
    }
	
	private final void construct() {
		surfHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			
		graphMain = new GraphicsOGL();		
	}
	
	@Override
	protected void init() {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		init();
		GraphicsOGL.bNeedReinitGL = true;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		init();
		
		// Only one draw thread is ever created here; a recreated surface just requests a GL
		// reinit.
		if(drawThread == null) {
			drawThread = new Thread(drawThreadRunnable);
			drawThread.setPriority(Thread.MAX_PRIORITY);
			drawThread.start();
		} else {
			GraphicsOGL.bNeedReinitGL = true;
		}
	}
	
	@Override
	public void draw(Canvas midpCanvas) {
		if(!isReady() || midpCanvas == null || AppCtrl.bStatePause) {
			com.jalrorel.sdk.Utils.sleep(30);
			return;
		}
	
		synchronized(surfHolder) {
			
			// wait for the previous frame to finish
			synchronized(drawThreadRunnable.oDrawWaiter) {
				// If a previous frame is still pending, the caller waits once for it, so two
				// handoffs don't overlap.
				if(drawThreadRunnable.bDraw) {
					try {
						drawThreadRunnable.oDrawWaiter.wait();
					} catch(Exception e) {}					
				}
			}
			
			synchronized(drawThreadRunnable) {
					drawThreadRunnable.canvas = midpCanvas;
					drawThreadRunnable.bDraw = true;
					// This is cleared before notifying, so the wait below ends only after the draw
					// thread sets it again.
					drawThreadRunnable.bMainThreadContinue = false;
					
					drawThreadRunnable.notify();
			}

			// wait until the draw thread has painted the frame
			synchronized(drawThreadRunnable.oDrawWaiter) {
				// The check skips waiting when the draw thread has already signalled, so a notify
				// that came first is not missed.
				if(!drawThreadRunnable.bMainThreadContinue) {
					try {
						drawThreadRunnable.oDrawWaiter.wait();
					} catch(Exception e) {}
				}
			}
		}
		
	}
	
	@Override
	public void destroy() {		
		if(drawThreadRunnable != null) {
			synchronized(drawThreadRunnable) {		
				// Clearing bRun and notifying wakes the thread from its wait, so the loop exits
				// and GL is destroyed before join returns.
				drawThreadRunnable.bDraw = false;
				drawThreadRunnable.bRun = false;
				drawThreadRunnable.notify();
			}
			try {
				drawThread.join();				
			} catch(Exception e) {}
			drawThread = null;
		}
	}
	
	private class DrawThreadRunnable implements Runnable {
		private static final String DEBUG_TAG = "DRAWTH_CLS";
		
		public boolean bRun = true;
		public boolean bDraw = false;
		public boolean bMainThreadContinue = false;
		public Object oDrawWaiter = new Object();

		public javax.microedition.lcdui.Canvas canvas = null;
		
		private long lDebugTime = 0;
		
		@Override
		public void run() {	
			
			// The thread waits for isReady before creating the GL context, so init gets the size
			// from the first accepted onSizeChanged.
			Utils.sleep(500);
			while(!isReady()) Utils.sleep(50);
			
			GraphicsOGL.bNeedReinitGL = false;
			
			int[] size = getSize();
			GraphicsOGL.init(getHolder(), size[0], size[1]);
			
			while(bRun) {

				// While paused, any blocked draw caller is released and the pending frame is
				// dropped, about every 100 ms.
				if(AppCtrl.bStatePause) {
					try { Thread.sleep(100); } catch(Exception e) {}
					synchronized(oDrawWaiter) {
						bMainThreadContinue = true;
						canvas = null;
						bDraw = false;
						oDrawWaiter.notify();
					}
					continue;
				}
				
				// A reinit requested by the surface callbacks tears GL down and recreates it with
				// the current size.
				if(GraphicsOGL.bNeedReinitGL) {
					Utils.sleep(500);
					GraphicsOGL.destroy();
					GraphicsOGL.bNeedReinitGL = false;
					
					int[] size1 = getSize();
					GraphicsOGL.init(getHolder(), size1[0], size1[1]);		
				}
				synchronized(this) {
					// The loop guards against spurious wakeups and ends only for a new frame or
					// shutdown.
					while(!bDraw && bRun) {
						try {
							this.wait();
						} catch(InterruptedException e) {}
					}
				}
				try {
					if(bRun) {
						GraphicsOGL.beginPaint();
						
						canvas.paint(graphMain);

						// let the main thread continue before the buffers are swapped
						synchronized(oDrawWaiter) {
							bMainThreadContinue = true;
							oDrawWaiter.notify();
						}
					
						GraphicsOGL.endPaint();
					}
				} finally {
					// The handoff state is reset even if paint throws, so a blocked draw caller is
					// still released.
					synchronized(oDrawWaiter) {
						canvas = null;
						bDraw = false;
						bMainThreadContinue = true;
						oDrawWaiter.notify();
					}
				}
			} // while
			
			GraphicsOGL.destroy();
		}
		
	}

}

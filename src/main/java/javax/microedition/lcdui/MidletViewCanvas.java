/*
 * Draws a MIDP canvas directly onto this view's hardware surface on the calling thread. draw locks
 * the surface canvas, clips and translates it by the global offsets, points the shared
 * GraphicsCanvas at it and calls the canvas's paint, then posts the frame. Nothing is drawn while
 * the view isn't ready, no canvas is given or AppCtrl reports a pause.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.android.AppCtrl;

public class MidletViewCanvas extends MidletView {
	private static final String DEBUG_TAG = "MIDLVW_CANVAS";
	
	private GraphicsCanvas graphMain = null;
	private android.graphics.Canvas canvasBackbuffer = null;
	private Bitmap bitmapBackbuffer = null;
	
	public MidletViewCanvas(Context context) {
		super(context);
		construct();
	}
	
	public MidletViewCanvas(Context context, AttributeSet attr) {
        super(context, attr);
        construct();
    }
	
	private final void construct() {		
		surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		
		graphMain = new GraphicsCanvas();		
	}
	
	@Override
	protected void init() {
		getSize();
	}
	
	@Override
	public void draw(Canvas midpCanvas) {		
		if(!isReady() || midpCanvas == null || AppCtrl.bStatePause) { 
			return;
		}
		
		android.graphics.Canvas surfaceCanvas = null;
		
		try {
			synchronized(surfHolder) {
				
				surfaceCanvas = surfHolder.lockCanvas();
				
				// Returning here skips the unlock, because the finally posts only a non-null
				// canvas.
				if(surfaceCanvas == null) return;
				surfaceCanvas.save();
				// The clip is the scaled canvas size shifted by the global offsets, so painting
				// stays inside that region.
				surfaceCanvas.clipRect(0 + MidletView.iGlobalCanvasDX, 0 + MidletView.iGlobalCanvasDY, iWidth + MidletView.iGlobalCanvasDX, iHeight + MidletView.iGlobalCanvasDY);
				surfaceCanvas.translate(graphMain.iTranslateX + MidletView.iGlobalCanvasDX, graphMain.iTranslateY + MidletView.iGlobalCanvasDY);
			
				graphMain.canvas = surfaceCanvas;
				midpCanvas.paint(graphMain);

				// Restoring before the finally posts the frame undoes the clip and translation for
				// the next lock.
				surfaceCanvas.restore();
			}
		} finally {
			if(surfaceCanvas != null) {
				surfHolder.unlockCanvasAndPost(surfaceCanvas);
			}
		}
	}

	long lastTime = System.currentTimeMillis();
}

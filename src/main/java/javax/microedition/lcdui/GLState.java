/*
 * Snapshots and restores GL11 fixed-function state: save reads the viewport, matrix mode, blend
 * factors, perspective hint, shade model, bound 2D texture, front face, texture env mode, min/mag
 * filters, scissor box and the enable flags into this instance, and load writes them back. The two
 * methods are meant to be called as a pair on the same object. If load runs before any save, it
 * applies the zeroed field values. Both calls share the params scratch array, so they must not run
 * concurrently on one instance.
 */
package javax.microedition.lcdui;

import javax.microedition.khronos.opengles.GL11;

public class GLState {

/**
 * Capabilities checked with glIsEnabled; each index matches the same index in bGL_STATES.
 */
private static final int[] GL_STATES = {GL11.GL_BLEND, GL11.GL_TEXTURE_2D,
  GL11.GL_DEPTH_TEST, GL11.GL_DITHER, GL11.GL_LIGHTING, GL11.GL_CULL_FACE,
  GL11.GL_SCISSOR_TEST};
/**
 * These flags belong to each GLState instance, so a save on one does not overwrite what
 * another would load.
 */
private final boolean[] bGL_STATES = new boolean[GL_STATES.length];

/**
 * Client-side arrays, index-aligned with bGL_CLIENT_STATES and toggled with the client-state calls
 * in load.
 */
private static final int[] GL_CLIENT_STATES = {GL11.GL_COLOR_ARRAY,
  GL11.GL_NORMAL_ARRAY, GL11.GL_TEXTURE_COORD_ARRAY,
  GL11.GL_VERTEX_ARRAY };
private final boolean[] bGL_CLIENT_STATES =
  new boolean[GL_CLIENT_STATES.length];

private int[] GL_VIEWPORT = new int[4];
private int GL_MATRIX_MODE = 0;
private int GL_BLEND_SRC = 0;
private int GL_BLEND_DST = 0;
private int GL_PERSPECTIVE_CORRECTION_HINT = 0;
private int GL_SHADE_MODEL = 0;
private int GL_TEXTURE_BINDING_2D = 0;
private int GL_FRONT_FACE = 0;
private int GL_TEXTURE_ENV_MODE = 0;
private int GL_TEXTURE_MIN_FILTER = 0;
private int GL_TEXTURE_MAG_FILTER = 0;

private int[] GL_SCISSOR_BOX = new int[4];

/**
 * Scratch buffer reused by every query; four ints is enough for the viewport and scissor box, and
 * single-value queries read only params[0].
 */
final int[] params = new int[4];
final float[] float_params = new float[16];

/**
 * Saves the current GL state.
 */
public final void save (GL11 gl) {
  gl.glGetIntegerv(GL11.GL_VIEWPORT, params, 0);
  // Copied out because the next query overwrites params.
  System.arraycopy(params, 0, GL_VIEWPORT, 0, GL_VIEWPORT.length);

  gl.glGetIntegerv(GL11.GL_MATRIX_MODE, params, 0);
  GL_MATRIX_MODE = params[0];

  gl.glGetIntegerv(GL11.GL_BLEND_SRC, params, 0);
  GL_BLEND_SRC = params[0];

  gl.glGetIntegerv(GL11.GL_BLEND_DST, params, 0);
  GL_BLEND_DST = params[0];

  gl.glGetIntegerv(GL11.GL_PERSPECTIVE_CORRECTION_HINT, params, 0);
  GL_PERSPECTIVE_CORRECTION_HINT = params[0];

  gl.glGetIntegerv(GL11.GL_SHADE_MODEL, params, 0);
  GL_SHADE_MODEL = params[0];

  gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, params, 0);
  GL_TEXTURE_BINDING_2D = params[0];

  gl.glGetIntegerv(GL11.GL_FRONT_FACE, params, 0);
  GL_FRONT_FACE = params[0];

  gl.glGetTexEnviv(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, params, 0);
  GL_TEXTURE_ENV_MODE = params[0];

  // The filters belong to whichever texture is bound to GL_TEXTURE_2D at this moment, which is the
  // binding saved just above.
  gl.glGetTexParameteriv(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
    params, 0);
  GL_TEXTURE_MIN_FILTER = params[0];

  gl.glGetTexParameteriv(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
    params, 0);
  GL_TEXTURE_MAG_FILTER = params[0];

  gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, params, 0);
  System.arraycopy(params, 0, GL_SCISSOR_BOX, 0, GL_SCISSOR_BOX.length);

  for (int i = 0; i < GL_STATES.length; i++) {
    bGL_STATES[i] = gl.glIsEnabled(GL_STATES[i]);
  }

  for (int i = 0; i < GL_CLIENT_STATES.length; i++) {
    bGL_CLIENT_STATES[i] = gl.glIsEnabled(GL_CLIENT_STATES[i]);
  }
}


/**
 * Restores the saved GL state.
 */
public final void load(GL11 gl) {
  gl.glViewport(GL_VIEWPORT[0], GL_VIEWPORT[1], GL_VIEWPORT[2],
    GL_VIEWPORT[3]);
  // Only the mode is restored; the matrices on each stack are not saved or reset.
  gl.glMatrixMode(GL_MATRIX_MODE);

  for ( int i = 0; i < GL_STATES.length; i++) {
    if ( bGL_STATES[i] ) {
      gl.glEnable ( GL_STATES[i]);
    } else {
      gl.glDisable( GL_STATES[i]);
    }
  }

  for ( int i = 0; i < GL_CLIENT_STATES.length; i++) {
    if ( bGL_CLIENT_STATES[i] ) {
      gl.glEnableClientState ( GL_CLIENT_STATES[i]);
    } else {
      gl.glDisableClientState( GL_CLIENT_STATES[i]);
    }
  }

  gl.glBlendFunc (GL_BLEND_SRC, GL_BLEND_DST);
  gl.glHint (GL11.GL_PERSPECTIVE_CORRECTION_HINT,
    GL_PERSPECTIVE_CORRECTION_HINT);
  gl.glShadeModel (GL_SHADE_MODEL);
  // Binding first makes the filter restores below apply to the same texture whose filters were
  // saved.
  gl.glBindTexture (GL11.GL_TEXTURE_2D, GL_TEXTURE_BINDING_2D);
  gl.glFrontFace (GL_FRONT_FACE);
  // Integer enums go through float setters; these enum values are small enough to convert exactly.
  gl.glTexEnvf (GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
    GL_TEXTURE_ENV_MODE);
  gl.glTexParameterf (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
    GL_TEXTURE_MIN_FILTER);
  gl.glTexParameterf (GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
    GL_TEXTURE_MAG_FILTER);
  gl.glScissor  (GL_SCISSOR_BOX[0],
    GL_SCISSOR_BOX[1], GL_SCISSOR_BOX[2], GL_SCISSOR_BOX[3]);

}


}

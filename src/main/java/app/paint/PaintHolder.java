/*
 * Declares a final PaintCallback implementation constructed from an Android Paint.
 */
package app.paint;

import android.graphics.Paint;

import render.PaintCallback;

public final class PaintHolder implements PaintCallback {

  public PaintHolder(Paint paint) {}

}

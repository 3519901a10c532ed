/*
 * Extends IPaintView with a dirty flag for polling and a draw taking a transform matrix.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 表示用 View についてのインターフェース．
 */
public interface IPaintViewCanvas extends IPaintView {
	
	boolean isDirty();
	
	void setDirty( boolean dirty );
	
	void draw( Canvas canvas, Matrix mat );
}

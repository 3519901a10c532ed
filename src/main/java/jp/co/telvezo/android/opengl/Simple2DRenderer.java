package jp.co.telvezo.android.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 画素単位の座標（左上が原点）でテクスチャを描く 2D レンダラ。
 */
public abstract class Simple2DRenderer implements GLSurfaceView.Renderer {
    private final FloatBuffer mVertices = newFloatBuffer(8);
    private final FloatBuffer mTexCoords = newFloatBuffer(8);

    public Simple2DRenderer() {
        mTexCoords.put(new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f }).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // GLUtils.texImage2D のテクスチャはアルファ乗算済み
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0f, width, height, 0f, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /** Bitmap からテクスチャを作り、その ID を返します。 */
    public int makeTexture(GL10 gl, Bitmap bitmap) {
        final int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    /**
     * w x h のテクスチャを (x, y) を中心に幅 size（高さは縦横比から）、不透明度 alpha で描きます。
     */
    public void drawTexture(GL10 gl, int textureId, int w, int h, int x, int y, float size, float alpha) {
        final float halfW = size / 2f;
        final float halfH = halfW * h / w;
        mVertices.put(new float[] {
                x - halfW, y - halfH, x + halfW, y - halfH,
                x - halfW, y + halfH, x + halfW, y + halfH }).position(0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private static FloatBuffer newFloatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}

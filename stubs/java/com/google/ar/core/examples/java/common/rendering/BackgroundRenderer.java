// Stand-in for the sample's camera renderer: logs each draw.
package com.google.ar.core.examples.java.common.rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.google.ar.core.Frame;

public class BackgroundRenderer
{
    private final int[] texture = new int[1];

    public void createOnGlThread(Context context) { GLES20.glGenTextures(1, texture, 0); }
    public int getTextureId() { return texture[0]; }
    /**
     * Only logs here; the sample's renderer draws the camera image.
     */
    public void draw(Frame frame) { Log.d("BackgroundRenderer", "draw camera image"); }
}

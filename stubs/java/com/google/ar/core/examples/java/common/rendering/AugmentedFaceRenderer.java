// Stand-in for the sample's face renderer: logs each draw.
package com.google.ar.core.examples.java.common.rendering;

import android.content.Context;
import android.util.Log;

import com.google.ar.core.*;

public class AugmentedFaceRenderer
{
    public void createOnGlThread(Context context) {}
    public void draw(Camera camera, AugmentedFace face) { Log.d("AugmentedFaceRenderer", "draw face"); }
}

// Stand-in for ARCore's Frame.
package com.google.ar.core;

import android.graphics.ImageFormat;
import android.media.Image;

public record Frame(Camera getCamera)
{
    public Image acquireCameraImage() {
        final int[] size = getCamera.getImageIntrinsics().getImageDimensions();
        return new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return size[0]; }
            public int getHeight() { return size[1]; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            // No planes, unlike ARCore's YUV_420_888 camera image, which has three.
            public Plane[] getPlanes() { return new Plane[0]; }
            public void close() {}
        };
    }
}

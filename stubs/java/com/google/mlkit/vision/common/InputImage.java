// Stand-in for ML Kit's InputImage.
package com.google.mlkit.vision.common;

import android.media.Image;

public record InputImage(int getWidth)
{
    public static InputImage fromMediaImage(Image image, int rotationDegrees) { return new InputImage(image.getWidth()); }
}

// Stand-in for ML Kit's Face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

public record Face(Rect getBoundingBox, Float getSmilingProbability, Float getLeftEyeOpenProbability, Float getRightEyeOpenProbability, List<FaceContour> contours)
{
    public FaceContour getContour(int type) {
        for (FaceContour c : contours) if (c.type() == type) return c;
        return null;
    }
}

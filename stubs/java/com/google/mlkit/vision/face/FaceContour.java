// Stand-in for ML Kit's FaceContour.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public record FaceContour(int type, List<PointF> getPoints)
{
    public static final int LEFT_EYEBROW_BOTTOM = 3, RIGHT_EYEBROW_BOTTOM = 5, LEFT_EYE = 6, RIGHT_EYE = 7, UPPER_LIP_BOTTOM = 9, LOWER_LIP_TOP = 10, LEFT_CHEEK = 14, RIGHT_CHEEK = 15;
}

// Stand-in for ML Kit's FaceDetection; faces are what a face model finds.
package com.google.mlkit.vision.face;

import java.util.*;

public class FaceDetection
{
    public static List<Face> faces = new ArrayList<>();

    public static FaceDetector getClient(FaceDetectorOptions options) { return new FaceDetector(options); }
}

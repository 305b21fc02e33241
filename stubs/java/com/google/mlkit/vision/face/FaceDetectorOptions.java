// Stand-in for ML Kit's FaceDetectorOptions.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions
{
    public static final int PERFORMANCE_MODE_FAST = 1, PERFORMANCE_MODE_ACCURATE = 2, LANDMARK_MODE_NONE = 1, LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1, CONTOUR_MODE_ALL = 2, CLASSIFICATION_MODE_NONE = 1, CLASSIFICATION_MODE_ALL = 2;

    boolean contours, classify;
    float minFaceSize;

    public static class Builder
    {
        private final FaceDetectorOptions options = new FaceDetectorOptions();

        /**
         * Performance and landmark modes are ignored here; ML Kit changes its speed and finds
         * landmarks by them.
         */
        public Builder setPerformanceMode(int mode) { return this; }
        public Builder setLandmarkMode(int mode) { return this; }
        public Builder setContourMode(int mode) { options.contours = mode == CONTOUR_MODE_ALL; return this; }
        public Builder setClassificationMode(int mode) { options.classify = mode == CLASSIFICATION_MODE_ALL; return this; }
        public Builder setMinFaceSize(float size) { options.minFaceSize = size; return this; }
        public FaceDetectorOptions build() { return options; }
    }
}

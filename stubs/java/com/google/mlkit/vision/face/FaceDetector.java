// Stand-in for ML Kit's FaceDetector.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.*;

public record FaceDetector(FaceDetectorOptions options)
{
    public Task<List<Face>> process(InputImage image) {
        List<Face> found = new ArrayList<>();
        for (Face f : FaceDetection.faces) {
            if (f.getBoundingBox().width() >= options.minFaceSize * image.getWidth()) {
                // Keeps contours for every face; ML Kit gives them only for the most prominent
                // face.
                found.add(new Face(f.getBoundingBox(), options.classify ? f.getSmilingProbability() : null, options.classify ? f.getLeftEyeOpenProbability() : null,
                        options.classify ? f.getRightEyeOpenProbability() : null, options.contours ? f.contours() : List.of()));
            }
        }
        return new Task<>(found);
    }

    public void close() {}
}

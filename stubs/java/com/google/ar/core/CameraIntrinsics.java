// Stand-in for ARCore's CameraIntrinsics, in pixels.
package com.google.ar.core;

public record CameraIntrinsics(float[] getFocalLength, int[] getImageDimensions) {}

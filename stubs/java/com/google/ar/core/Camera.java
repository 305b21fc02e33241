// Stand-in for ARCore's Camera.
package com.google.ar.core;

public record Camera(Pose getPose, CameraIntrinsics getImageIntrinsics) {}

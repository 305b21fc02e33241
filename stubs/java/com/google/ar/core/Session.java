// Stand-in for ARCore's Session: camera and faces are what the camera sees.
package com.google.ar.core;

import android.content.Context;

import java.util.*;

public class Session
{
    public enum Feature { FRONT_CAMERA }

    public static Camera camera = new Camera(new Pose(new float[3], new float[] {0, 0, 0, 1}), new CameraIntrinsics(new float[] {500, 500}, new int[] {640, 480}));
    public static List<AugmentedFace> faces = new ArrayList<>();
    private Config config = new Config(this);

    public Session(Context context, Set<Feature> features) {}
    public void configure(Config config) { this.config = config; }
    public void resume() {}
    public void pause() {}
    public void close() {}
    public void setCameraTextureName(int textureId) {}
    public void setDisplayGeometry(int rotation, int width, int height) {}
    /**
     * Returns the same static camera on each call, whereas ARCore's update gives each new camera
     * frame.
     */
    public Frame update() { return new Frame(camera); }

    public <T> Collection<T> getAllTrackables(Class<T> type) { return config.faceMode == Config.AugmentedFaceMode.MESH3D ? (List<T>) List.copyOf(faces) : List.of(); }
}

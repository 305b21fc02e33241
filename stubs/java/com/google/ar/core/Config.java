// Stand-in for ARCore's Config.
package com.google.ar.core;

public class Config
{
    public enum AugmentedFaceMode { DISABLED, MESH3D }

    AugmentedFaceMode faceMode = AugmentedFaceMode.DISABLED;

    public Config(Session session) {}
    public Config setAugmentedFaceMode(AugmentedFaceMode mode) { faceMode = mode; return this; }
}

// Stand-in for ARCore's AugmentedFace, tracked while among Session.faces.
package com.google.ar.core;

public record AugmentedFace(Pose getCenterPose)
{
    public TrackingState getTrackingState() { return Session.faces.contains(this) ? TrackingState.TRACKING : TrackingState.STOPPED; }
}

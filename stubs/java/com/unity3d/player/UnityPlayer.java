// Stand-in for Unity's player view: holds its surface and logs messages to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        SurfaceView surface = new SurfaceView(activity);
        surface.setId(activity.getResources().getIdentifier("unitySurfaceView", "id", activity.getPackageName()));
        addView(surface);
    }

    /**
     * Only logs the message; Unity would call the named method on that GameObject with arg.
     */
    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i("Unity", obj + "." + method + "(" + arg + ")");
    }
}

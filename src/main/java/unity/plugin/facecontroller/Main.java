/*
 * Connects a Unity activity to an AR face-tracking fragment and exposes static entry points for
 * Unity to call. InitPlugin finds Unity's surface view by resource name, makes it transparent and
 * on top, inflates a container beneath it and adds the fragment there. StopPlugin undoes each of
 * those steps. The static fields are the shared state: while the plugin is running, customView and
 * arFaceController are set together, and the update and face getters forward to the fragment only
 * then. Before InitPlugin or after StopPlugin, the getters report false or zero. The dialog
 * helpers are separate and show alerts on Unity's current activity.
 */
package unity.plugin.facecontroller;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ar.core.examples.java.augmentedfaces.AugmentedFacesFragment;
import com.unity3d.player.UnityPlayer;

public class Main
{
    public static String TAG = Main.class.getSimpleName();

    /**
     * Non-null only while the plugin is running; HasInitPlugin and both lifecycle methods test it.
     */
    private static View customView = null;
    /**
     * Kept after StopPlugin so its transparency can be reverted; InitPlugin looks it up again on
     * each start.
     */
    private static SurfaceView unityGLView = null;
    /**
     * Set and cleared together with customView; every forwarding method checks it before calling
     * the fragment.
     */
    private static AugmentedFacesFragment arFaceController = null;

    /**
     * Uses the Material dialog theme on API 21 and later and the Holo dialog theme on older
     * devices.
     */
    private static int GetTheme()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? android.R.style.Theme_Material_Dialog : android.R.style.Theme_Holo_Dialog;
    }

    /**
     * The dialog has no buttons, so the user can only close it by cancelling, such as with the
     * back key.
     */
    public static void ShowAlert(String title, String msg) {
        new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()))
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    public static void ShowAlertClose(String title, String msg) {
        new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()))
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The parameters are final so the anonymous listener can capture them. Yes sends an empty
     * message to method func on Unity object obj; No only dismisses the dialog.
     */
    public static void ShowAlertConfirmation(String title, String msg, final String obj, final String func) {
        new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()))
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage(obj, func, "");
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Stays false if InitPlugin ran but could not find the Unity surface view.
     */
    public static boolean HasInitPlugin()
    {
        return customView != null;
    }

    /**
     * Calls made while the plugin is already running do nothing. The flags and minFaceSize go
     * unchanged to the fragment factory.
     */
    public static void InitPlugin(boolean enableCamera, boolean enableFox, boolean fastMode, boolean enableContour, boolean enableLandmark, boolean enableClassify, float minFaceSize)
    {
        Log.d(TAG, "InitPlugin");
        if (customView == null)
        {
            ViewGroup viewGroup = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
            LayoutInflater inflater = LayoutInflater.from(UnityPlayer.currentActivity.getApplicationContext());

            // The id is resolved by name in the activity's package at runtime rather than through
            // a compiled resource constant.
            int surfaceViewIdentifier = UnityPlayer.currentActivity.getResources().getIdentifier("unitySurfaceView", "id", UnityPlayer.currentActivity.getPackageName());
            unityGLView = viewGroup.findViewById(surfaceViewIdentifier);

            if (unityGLView != null)
            {
                Log.d(TAG, "support transparent for Unity GL View ");
                // Drawing Unity on top with a transparent format lets the camera content in the
                // view behind show through Unity's transparent pixels.
                unityGLView.setZOrderOnTop(true);
                unityGLView.getHolder().setFormat(PixelFormat.TRANSPARENT);

                FrameLayout unityParentLayout = (FrameLayout) unityGLView.getParent();
                // The view is inflated without attaching, so it can be inserted at an explicit
                // index below. Its own id serves as the fragment container.
                customView = inflater.inflate(R.layout.custom_view, unityParentLayout, false);

                // Create fragment and add it to activity
                FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();

                arFaceController = AugmentedFacesFragment.newInstance(enableCamera, enableFox, fastMode, enableContour, enableLandmark, enableClassify, minFaceSize);
                // commit only schedules the transaction to run later on the main thread, so the
                // container is added to the layout before the fragment attaches to it.
                fragmentManager.beginTransaction().add(customView.getId(), arFaceController, AugmentedFacesFragment.TAG).commit();

                // Index 0 makes it the first child of the layout, placing it beneath the Unity
                // surface.
                unityParentLayout.addView(customView, 0);
            }
        }
    }

    /**
     * Returns without doing anything when the plugin is not running. The fragment is removed
     * before its container leaves the hierarchy.
     */
    public static void StopPlugin()
    {
        Log.d(TAG, "StopPlugin");
        if (customView != null)
        {
            FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();
            fragmentManager.beginTransaction().remove(arFaceController).commit();

            ViewGroup unityParentLayout = (ViewGroup) customView.getParent();
            unityParentLayout.removeView(customView);

            customView = null;
            arFaceController = null;

            Log.d(TAG, "revert transparent for Unity GL View ");
            // Reverting the z-order and making the surface opaque restores Unity's normal
            // rendering now that nothing sits behind it.
            unityGLView.setZOrderOnTop(false);
            unityGLView.getHolder().setFormat(PixelFormat.OPAQUE);
        }
    }

    /**
     * The fragment fills both arrays, and its result is returned. When the plugin is not running,
     * the arrays are left untouched and the result is false.
     */
    public static boolean UpdatePlugin(float[] outputTransform, float[] outputCamera)
    {
        if (arFaceController != null)
        {
            return arFaceController.updateFaceTransform(outputTransform, outputCamera);
        }

        return false;
    }

    /**
     * Returns 0.0f when there is no fragment, so callers should treat zero as "not available".
     */
    public static float GetVideoFieldOfView()
    {
        if (arFaceController != null)
        {
            return arFaceController.getVideoFieldOfView();
        }

        return 0.0f;
    }

    /**
     * The array acts as an out parameter and needs at least one element. Its slot is wrapped in a
     * FloatNumber, the fragment writes to it, and the value is copied back. When the plugin is not
     * running, a slot holding 0.7 becomes 0 and the method returns false.
     */
    public static boolean GetFaceSmiling(float[] outputFaceSmiling) {
        if (arFaceController != null) {
            FloatNumber faceSmiling = FloatNumber.FromValue(outputFaceSmiling[0]);
            boolean ret = arFaceController.getFaceSmiling(faceSmiling);
            outputFaceSmiling[0] = faceSmiling.getValue();
            return ret;
        } else {
            outputFaceSmiling[0] = 0;
        }
        return false;
    }

    /**
     * Uses the same out-parameter pattern as GetFaceSmiling; when no fragment exists, the slot is
     * zeroed.
     */
    public static boolean GetFaceLeftEyeOpen(float[] outputFaceLeftEyeOpen) {
        if (arFaceController != null) {
            FloatNumber faceLeftEyeOpen = FloatNumber.FromValue(outputFaceLeftEyeOpen[0]);
            boolean ret = arFaceController.getFaceLeftEyeOpen(faceLeftEyeOpen);
            outputFaceLeftEyeOpen[0] = faceLeftEyeOpen.getValue();
            return ret;
        } else {
            outputFaceLeftEyeOpen[0] = 0;
        }
        return false;
    }

    /**
     * Reads the right-eye value through the same wrapper round trip, returning the fragment's
     * success flag.
     */
    public static boolean GetFaceRightEyeOpen(float[] outputFaceRightEyeOpen) {
        if (arFaceController != null) {
            FloatNumber faceRightEyeOpen = FloatNumber.FromValue(outputFaceRightEyeOpen[0]);
            boolean ret = arFaceController.getFaceRightEyeOpen(faceRightEyeOpen);
            outputFaceRightEyeOpen[0] = faceRightEyeOpen.getValue();
            return ret;
        } else {
            outputFaceRightEyeOpen[0] = 0;
        }
        return false;
    }

    /**
     * The current array value is passed in as the starting value, so the fragment can leave it
     * unchanged if it reports failure.
     */
    public static boolean GetFaceMouthOpen(float[] outputFaceMouthOpen) {
        if (arFaceController != null) {
            
            FloatNumber faceMouthOpen = FloatNumber.FromValue(outputFaceMouthOpen[0]);
            boolean ret = arFaceController.getFaceMouthOpen(faceMouthOpen);
            outputFaceMouthOpen[0] = faceMouthOpen.getValue();
            return ret;
        } else {
            outputFaceMouthOpen[0] = 0;
        }
        return false;
    }

    /**
     * Works like the other getters: the result is copied back only while the plugin is running,
     * and otherwise the slot is zeroed.
     */
    public static boolean GetFaceCheekPuff(float[] outputFaceCheekPuff) {
        if (arFaceController != null) {
            FloatNumber faceCheekPuff = FloatNumber.FromValue(outputFaceCheekPuff[0]);
            boolean ret = arFaceController.getFaceCheekPuff(faceCheekPuff);
            outputFaceCheekPuff[0] = faceCheekPuff.getValue();
            return ret;
        } else {
            outputFaceCheekPuff[0] = 0;
        }
        return false;
    }

    /**
     * Uses the same pattern for the right brow-down value, and needs a non-empty array even when
     * the plugin is stopped.
     */
    public static boolean GetFaceBrowDownRight(float[] outputFaceBrowDownRight) {
        if (arFaceController != null) {
            FloatNumber faceBrowDownRight = FloatNumber.FromValue(outputFaceBrowDownRight[0]);
            boolean ret = arFaceController.getFaceBrowDownRight(faceBrowDownRight);
            outputFaceBrowDownRight[0] = faceBrowDownRight.getValue();
            return ret;
        } else {
            outputFaceBrowDownRight[0] = 0;
        }
        return false;
    }

    /**
     * Reads the left brow-down value through a FloatNumber round trip, and writes zero when no
     * fragment exists.
     */
    public static boolean GetFaceBrowDownLeft(float[] outputFaceBrowDownLeft) {
        if (arFaceController != null) {
            FloatNumber faceBrowDownLeft = FloatNumber.FromValue(outputFaceBrowDownLeft[0]);
            boolean ret = arFaceController.getFaceBrowDownLeft(faceBrowDownLeft);
            outputFaceBrowDownLeft[0] = faceBrowDownLeft.getValue();
            return ret;
        } else {
            outputFaceBrowDownLeft[0] = 0;
        }
        return false;
    }

    /**
     * Returns the fragment's flag for the right outer-brow value; when no fragment exists, the
     * result is false and the slot is zeroed.
     */
    public static boolean GetFaceBrowOuterUpRight(float[] outputFaceBrowOuterUpRight) {
        if (arFaceController != null) {
            FloatNumber faceBrowOuterUpRight = FloatNumber.FromValue(outputFaceBrowOuterUpRight[0]);
            boolean ret = arFaceController.getFaceBrowOuterUpRight(faceBrowOuterUpRight);
            outputFaceBrowOuterUpRight[0] = faceBrowOuterUpRight.getValue();
            return ret;
        } else {
            outputFaceBrowOuterUpRight[0] = 0;
        }
        return false;
    }

    /**
     * The last getter in the set follows the identical out-parameter pattern for the left outer
     * brow.
     */
    public static boolean GetFaceBrowOuterUpLeft(float[] outputFaceBrowOuterUpLeft) {
        if (arFaceController != null) {
            FloatNumber faceBrowOuterUpLeft = FloatNumber.FromValue(outputFaceBrowOuterUpLeft[0]);
            boolean ret = arFaceController.getFaceBrowOuterUpLeft(faceBrowOuterUpLeft);
            outputFaceBrowOuterUpLeft[0] = faceBrowOuterUpLeft.getValue();
            return ret;
        } else {
            outputFaceBrowOuterUpLeft[0] = 0;
        }
        return false;
    }
}

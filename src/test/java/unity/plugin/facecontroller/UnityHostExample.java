/*
 * Calls the plugin the way a Unity host would and prints each result, and holds helpers the other
 * tests share: synthetic contours and faces, a one-frame render driver and raw RGB frames. run
 * shows the three alert kinds and initialises the plugin. It then adds one tracked face to Session
 * and one detectable face to FaceDetection, renders a frame, and prints the poses, the field of
 * view and every face value, fetched by reflection. It ends by exercising MobileSDK's recognize,
 * record, refresh and clear calls.
 */
package unity.plugin.facecontroller;

import static com.google.mlkit.vision.face.FaceContour.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.os.Looper;

import com.google.ar.core.*;
import com.google.ar.core.examples.java.augmentedfaces.AugmentedFacesFragment;
import com.google.mlkit.vision.face.*;
import com.raltano.toysdk.MobileSDK;
import com.unity3d.player.UnityPlayer;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// Plays Unity's part: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    // n points round an ellipse, from its left end over its top.
    static FaceContour ring(int type, int n, float cx, float cy, float rx, float ry) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // With n = 16, index 0 is (cx−rx, cy), index 4 is (cx, cy−ry), index 8 is (cx+rx, cy)
            // and index 12 is (cx, cy+ry); setRatio picks points by these indices.
            double a = Math.PI + 2 * Math.PI * i / n;
            points.add(new PointF(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a)));
        }
        return new FaceContour(type, points);
    }

    // A detected face whose lips are lipGap apart.
    static Face face(float lipGap) {
        // The box, 300 wide, passes the 0.1 × 640 = 64 minimum. The five brow points all sit at
        // one spot, and these shapes give CheekPuff 180/200 = 0.9 and BrowDownRight 24/47 ≈ 0.51.
        return new Face(new Rect(50, 10, 350, 390), 0.9f, 0.8f, 0.7f, List.of(ring(LEFT_CHEEK, 1, 110, 260, 0, 0),
                ring(RIGHT_CHEEK, 1, 290, 260, 0, 0), ring(RIGHT_EYE, 16, 130, 160, 30, 12), ring(LEFT_EYE, 16, 270, 160, 30, 12),
                ring(RIGHT_EYEBROW_BOTTOM, 5, 130, 125, 0, 0), ring(LEFT_EYEBROW_BOTTOM, 5, 270, 125, 0, 0),
                ring(UPPER_LIP_BOTTOM, 16, 200, 300, 50, 0), ring(LOWER_LIP_TOP, 16, 200, 300 + lipGap, 50, 0)));
    }

    // Robolectric runs no GL thread: this plays it for one frame.
    static void drawFrame(Activity activity) {
        AugmentedFacesFragment renderer = (AugmentedFacesFragment) activity.getFragmentManager().findFragmentByTag(AugmentedFacesFragment.TAG);
        // The fragment never touches the GL arguments, so nulls do; 1080x1920 is a portrait
        // screen.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
    }

    // An 8x6 black RGB frame with a square from (2,1) to (4,3) of the given colour.
    public static byte[] frame(int rgb) {
        byte[] frame = new byte[8 * 6 * 3];
        for (int i = 0; i < frame.length; i++) {
            // Three bytes a pixel and 24 a row: channel i mod 3 shifts rgb right by 16, 8 or 0
            // bits, so 0x20E040 gives the bytes 0x20, 0xE0 and 0x40.
            int x = i / 3 % 8, y = i / 24;
            frame[i] = (byte) (x >= 2 && x <= 4 && y >= 1 && y <= 3 ? rgb >> (16 - i % 3 * 8) : 0);
        }
        return frame;
    }

    private static void print(String call, Object result) {
        // Runs posted main-thread work first, so that dialogs and plugin changes show before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call + ": " + result);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new UnityPlayer(activity));
        Main.ShowAlert("Welcome", "No buttons");
        Main.ShowAlertClose("Notice", "Press OK");
        Main.ShowAlertConfirmation("Quit?", "Yes tells Unity", "GameManager", "OnQuit");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            print("Shown", shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
        }
        // Clicks Yes on the confirmation, the latest dialog, so the log shows
        // GameManager.OnQuit().
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Main.InitPlugin(true, true, false, true, true, true, 0.1f);
        print("HasInitPlugin", Main.HasInitPlugin());
        Session.faces.add(new AugmentedFace(new Pose(new float[] {0.02f, 0, -0.35f}, new float[] {0, 0.13f, 0, 0.99f})));
        FaceDetection.faces.add(face(30));
        drawFrame(activity);
        float[] transform = new float[16], camera = new float[16], v = new float[1];
        print("UpdatePlugin", Main.UpdatePlugin(transform, camera) + "\n face " + Arrays.toString(transform) + "\n camera " + Arrays.toString(camera));
        print("GetVideoFieldOfView", Main.GetVideoFieldOfView());
        for (String name : "Smiling LeftEyeOpen RightEyeOpen MouthOpen CheekPuff BrowDownRight BrowDownLeft BrowOuterUpRight BrowOuterUpLeft".split(" ")) {
            print("GetFace" + name, Main.class.getMethod("GetFace" + name, float[].class).invoke(null, v) + " " + v[0]);
        }
        Main.StopPlugin();

        MobileSDK.init(activity);
        MobileSDK.startRecord();
        // Three alike frames, then an empty one, all recorded between startRecord and
        // finishRecord.
        for (int rgb : new int[] {0x2040E0, 0x2040E0, 0x2040E0, 0}) {
            print("recognize", MobileSDK.recognize(frame(rgb), 0, 8, 6, 3));
        }
        print("finishRecord", "\n" + MobileSDK.finishRecord());
        MobileSDK.refresh();
        print("refresh, recognize", MobileSDK.recognize(frame(0x2040E0), 0, 8, 6, 3));
        MobileSDK.clear();
        print("clear, recognize", MobileSDK.recognize(frame(0x2040E0), 0, 8, 6, 3));
    }
}

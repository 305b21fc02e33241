/*
 * Robolectric tests that call Main's static plugin API as Unity would, using the stub Session and
 * FaceDetection, whose static lists hold the faces each frame reports. Every test starts with both
 * lists empty and ends by stopping the plugin and draining the main looper, so no fragment or
 * dialog work leaks into the next test. start initialises the plugin, runs the work it posted,
 * then renders one frame by hand through UnityHostExample.drawFrame, so values read afterwards
 * come from that frame.
 */
package unity.plugin.facecontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.View;

import com.google.ar.core.*;
import com.google.ar.core.examples.java.augmentedfaces.AugmentedFacesFragment;
import com.google.mlkit.vision.face.FaceDetection;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private UnityPlayer player = new UnityPlayer(activity);
    /**
     * value starts at -1 so that a test can see a failed getter left it unchanged.
     */
    private float[] value = {-1}, transform = new float[16], camera = new float[16];
    /**
     * The quaternion (0,0,1,0) is a half turn about z, which gives the -1, -1, 1 diagonal and the
     * translation 1, 2, 3 asserted in updatePluginGivesFaceAndCameraPoses.
     */
    private AugmentedFace tracked = new AugmentedFace(new Pose(new float[] {1, 2, 3}, new float[] {0, 0, 1, 0}));

    @Before
    public void setUp() {
        activity.setContentView(player);
        Session.faces.clear();
        FaceDetection.faces.clear();
    }

    @After
    public void tearDown() {
        Main.StopPlugin();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Clicks a button of the latest dialog, then runs whatever that click posted to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void start(boolean enabled) {
        // enabled goes to the first, second, fourth and sixth flags; the third and fifth are
        // always true.
        Main.InitPlugin(enabled, enabled, true, enabled, true, enabled, 0.1f);
        idle();
        UnityHostExample.drawFrame(activity);
    }

    @Test
    public void dialogs() {
        Main.ShowAlert("Title", "Message");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title: Message", shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        Main.ShowAlertClose("Title", "Message");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Main.ShowAlertConfirmation("Title", "Message", "GameObject", "OnYes");
        press(AlertDialog.BUTTON_NEGATIVE);
        Main.ShowAlertConfirmation("Title", "Message", "GameObject", "OnYes");
        press(AlertDialog.BUTTON_POSITIVE);
        // Only the confirmed dialog reaches UnitySendMessage, which the stub logs under the Unity
        // tag; the negative press logs nothing.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        assertEquals("GameObject.OnYes()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void initAndStopPlugin() {
        start(true);
        // A second start must not add a second fragment; the asserts below expect exactly one.
        start(true);
        FragmentManager fragments = activity.getFragmentManager();
        assertTrue(Main.HasInitPlugin());
        assertEquals(R.id.custom_view, player.getChildAt(0).getId());
        assertEquals(1, fragments.getFragments().size());
        assertNotNull(fragments.findFragmentByTag(AugmentedFacesFragment.TAG));

        Main.StopPlugin();
        idle();
        assertFalse(Main.HasInitPlugin());
        // After stopping, the player holds only its own surface again.
        assertEquals(1, player.getChildCount());
        assertTrue(fragments.getFragments().isEmpty());

        // The new activity's content holds no UnityPlayer, and InitPlugin is expected not to
        // initialise on it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Main.InitPlugin(true, true, true, true, true, true, 0.1f);
        assertFalse(Main.HasInitPlugin());
    }

    @Test
    public void updatePluginGivesFaceAndCameraPoses() {
        assertEquals(0.0f, Main.GetVideoFieldOfView(), 0.0f);
        Session.faces.add(tracked);
        start(true);
        assertTrue(Main.UpdatePlugin(transform, camera));
        assertArrayEquals(new float[] {-1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1}, transform, 0.0f);
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, camera, 0.0f);
        // The stub camera's image width of 640 and focal length of 500 give 2·atan(640/1000).
        assertEquals(Math.toDegrees(2 * Math.atan(640 / 1000.0)), Main.GetVideoFieldOfView(), 1e-4);

        Session.faces.clear();
        UnityHostExample.drawFrame(activity);
        // Passing one array as both outputs also checks that nothing is written when no face is
        // tracked.
        assertFalse(Main.UpdatePlugin(value, value));
        assertEquals(-1.0f, value[0], 0.0f);
    }

    @Test
    public void faceValuesFollowTheDetectedFaceAndOptions() {
        assertFalse(Main.GetFaceSmiling(value));
        FaceDetection.faces.add(UnityHostExample.face(40));
        start(true);
        assertTrue(Main.GetFaceSmiling(value) && value[0] == 0.9f);
        assertTrue(Main.GetFaceRightEyeOpen(value) && value[0] == 0.7f);
        // face(40) puts the lips 40 apart against a mouth 100 wide, hence 0.4.
        assertTrue(Main.GetFaceMouthOpen(value) && value[0] == 0.4f);
        FaceDetection.faces.clear();
        UnityHostExample.drawFrame(activity);
        assertFalse(Main.GetFaceSmiling(value));

        Main.StopPlugin();
        FaceDetection.faces.add(UnityHostExample.face(40));
        Session.faces.add(tracked);
        ShadowLog.clear();
        // With classification and contours off, the getters fail even though a face is detected;
        // UpdatePlugin still tracks, but neither renderer logs a draw.
        start(false);
        value[0] = -1;
        assertFalse(Main.GetFaceSmiling(value) || Main.GetFaceMouthOpen(value));
        assertEquals(-1.0f, value[0], 0.0f);
        assertTrue(Main.UpdatePlugin(transform, camera));
        assertEquals(0, ShadowLog.getLogsForTag("BackgroundRenderer").size() + ShadowLog.getLogsForTag("AugmentedFaceRenderer").size());
    }
}

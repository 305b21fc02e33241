/*
 * Runs an ARCore front-camera session with 3D face meshes inside a GLSurfaceView, passes camera
 * frames to an ML Kit face detector and keeps the latest results for the public getters.
 * newInstance stores the flags and the minimum face size as arguments, onCreate builds the
 * detector from them, and onResume creates the session once and resumes it together with the view.
 * On the GL thread, onDrawFrame updates the session, publishes the first tracked face's pose with
 * the camera pose and the field of view, and starts a detection when none is pending. The getters
 * copy those volatile fields to locals, so each call sees one consistent result.
 */
package com.google.ar.core.examples.java.augmentedfaces;

import static com.google.mlkit.vision.face.FaceContour.*;
import static com.google.mlkit.vision.face.FaceDetectorOptions.*;

import android.app.Fragment;
import android.graphics.PointF;
import android.media.Image;
import android.opengl.*;
import android.os.Bundle;
import android.util.Log;
import android.view.*;

import com.google.android.gms.tasks.*;
import com.google.ar.core.*;
import com.google.ar.core.examples.java.common.rendering.*;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.*;

import java.util.*;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unity.plugin.facecontroller.FloatNumber;

// The camera view behind Unity's surface: ARCore tracks the face and ML Kit reads it.
public class AugmentedFacesFragment extends Fragment implements GLSurfaceView.Renderer
{
    /**
     * Also the tag under which the fragment is looked up in the fragment manager.
     */
    public static final String TAG = AugmentedFacesFragment.class.getSimpleName();

    private final BackgroundRenderer backgroundRenderer = new BackgroundRenderer();
    private final AugmentedFaceRenderer augmentedFaceRenderer = new AugmentedFaceRenderer();
    private GLSurfaceView surfaceView;
    private Session session;
    private FaceDetector detector;
    /**
     * Six flags in newInstance's order: camera image, face drawing (enableFox), fast mode,
     * contours, landmarks, classification.
     */
    private boolean[] options;

    // Set on the GL thread, read on Unity's; poses are the face's and the camera's.
    private volatile float[][] poses;
    private volatile float videoFieldOfView;
    private volatile Face face;
    /**
     * True from the moment a camera image goes to the detector until its listener runs, so at most
     * one image is held and one detection is pending at a time.
     */
    private volatile boolean detecting;

    public static AugmentedFacesFragment newInstance(boolean enableCamera, boolean enableFox, boolean fastMode, boolean enableContour, boolean enableLandmark, boolean enableClassify, float minFaceSize) {
        Bundle args = new Bundle();
        args.putBooleanArray("options", new boolean[] {enableCamera, enableFox, fastMode, enableContour, enableLandmark, enableClassify});
        args.putFloat("minFaceSize", minFaceSize);
        AugmentedFacesFragment fragment = new AugmentedFacesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getArguments().getBooleanArray("options");
        // Each flag picks ML Kit's full mode or none; fastMode off means accurate mode.
        detector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
                .setPerformanceMode(options[2] ? PERFORMANCE_MODE_FAST : PERFORMANCE_MODE_ACCURATE)
                .setContourMode(options[3] ? CONTOUR_MODE_ALL : CONTOUR_MODE_NONE)
                .setLandmarkMode(options[4] ? LANDMARK_MODE_ALL : LANDMARK_MODE_NONE)
                .setClassificationMode(options[5] ? CLASSIFICATION_MODE_ALL : CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(getArguments().getFloat("minFaceSize"))
                .build());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new GLSurfaceView(getActivity());
        // OpenGL ES 2.0 for the GLES20 calls; setRenderer starts the GL thread that calls the
        // three renderer methods below.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        return surfaceView;
    }

    public void onResume() {
        super.onResume();
        try {
            // Built once and kept across pause and resume; MESH3D face mode is what lets
            // getAllTrackables report faces.
            if (session == null) {
                session = new Session(getActivity(), EnumSet.of(Session.Feature.FRONT_CAMERA));
                session.configure(new Config(session).setAugmentedFaceMode(Config.AugmentedFaceMode.MESH3D));
            }
            session.resume();
            surfaceView.onResume();
        } catch (Exception e) {
            // Failures are only logged; if the constructor threw, session stays null.
            Log.e(TAG, "ARCore session failed", e);
        }
    }

    public void onPause() {
        super.onPause();
        surfaceView.onPause();
        session.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        session.close();
        detector.close();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        backgroundRenderer.createOnGlThread(getActivity());
        augmentedFaceRenderer.createOnGlThread(getActivity());
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        session.setDisplayGeometry(getActivity().getWindowManager().getDefaultDisplay().getRotation(), width, height);
    }

    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        try {
            // Set before update so that ARCore writes the camera image into this texture.
            session.setCameraTextureName(backgroundRenderer.getTextureId());
            Frame frame = session.update();
            Camera camera = frame.getCamera();
            if (options[0]) {
                backgroundRenderer.draw(frame);
            }
            // Only the first face in TRACKING state counts; its center pose and the camera pose go
            // column-major into a fresh pair of 16-float arrays, and with no face tracking, poses
            // becomes null.
            float[][] tracked = null;
            for (AugmentedFace f : session.getAllTrackables(AugmentedFace.class)) {
                if (f.getTrackingState() == TrackingState.TRACKING) {
                    tracked = new float[2][16];
                    f.getCenterPose().toMatrix(tracked[0], 0);
                    camera.getPose().toMatrix(tracked[1], 0);
                    if (options[1]) {
                        augmentedFaceRenderer.draw(camera, f);
                    }
                    break;
                }
            }
            // Publishing a new array whole means a reader never pairs one frame's face pose with
            // another frame's camera pose.
            poses = tracked;
            // The landscape image's width spans the portrait screen's height.
            CameraIntrinsics intrinsics = camera.getImageIntrinsics();
            // Width and x focal length are both in pixels: a width of 640 and a focal length of
            // 500 give 2·atan(640/1000) ≈ 65.2 degrees.
            videoFieldOfView = (float) Math.toDegrees(2 * Math.atan(intrinsics.getImageDimensions()[0] / (2 * intrinsics.getFocalLength()[0])));
            if (!detecting) {
                detecting = true;
                // The listener closes the image whether detection succeeded or failed, which
                // releases it.
                final Image image = frame.acquireCameraImage();
                detector.process(InputImage.fromMediaImage(image, 270)).addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                    public void onComplete(Task<List<Face>> task) {
                        image.close();
                        // Only the first detected face is kept; a failed task or an empty list
                        // sets face to null, so the getters then return false.
                        face = task.isSuccessful() && !task.getResult().isEmpty() ? task.getResult().get(0) : null;
                        detecting = false;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Frame failed", e);
        }
    }

    /**
     * Copies the face matrix, then the camera matrix, into arrays of at least 16 floats; returns
     * false and leaves both arrays untouched while no face is tracked.
     */
    public boolean updateFaceTransform(float[] outputTransform, float[] outputCamera) {
        float[][] p = poses;
        if (p == null) {
            return false;
        }
        System.arraycopy(p[0], 0, outputTransform, 0, 16);
        System.arraycopy(p[1], 0, outputCamera, 0, 16);
        return true;
    }

    public float getVideoFieldOfView() {
        return videoFieldOfView;
    }

    /**
     * Like the two getters below, this reads face once and returns false with value unchanged when
     * no face is held or ML Kit gave no probability, as when classification is off.
     */
    public boolean getFaceSmiling(FloatNumber value) {
        Face f = face;
        return f != null && setValue(value, f.getSmilingProbability());
    }

    public boolean getFaceLeftEyeOpen(FloatNumber value) {
        Face f = face;
        return f != null && setValue(value, f.getLeftEyeOpenProbability());
    }

    public boolean getFaceRightEyeOpen(FloatNumber value) {
        Face f = face;
        return f != null && setValue(value, f.getRightEyeOpenProbability());
    }

    /**
     * The contour getters go through setRatio, so each one returns false while the held face lacks
     * a needed contour, as when contour mode is off.
     */
    public boolean getFaceMouthOpen(FloatNumber value) {
        // Lip gap over mouth width.
        return setRatio(value, UPPER_LIP_BOTTOM, 4, LOWER_LIP_TOP, 4, UPPER_LIP_BOTTOM, 0, UPPER_LIP_BOTTOM, 8);
    }

    public boolean getFaceCheekPuff(FloatNumber value) {
        // Cheek to cheek over outer eye corner to corner.
        return setRatio(value, LEFT_CHEEK, 0, RIGHT_CHEEK, 0, RIGHT_EYE, 0, LEFT_EYE, 8);
    }

    public boolean getFaceBrowDownRight(FloatNumber value) {
        // Eye height over eye bottom to brow.
        return setRatio(value, RIGHT_EYE, 4, RIGHT_EYE, 12, RIGHT_EYEBROW_BOTTOM, 2, RIGHT_EYE, 12);
    }

    public boolean getFaceBrowDownLeft(FloatNumber value) {
        // Eye height over eye bottom to brow.
        return setRatio(value, LEFT_EYE, 4, LEFT_EYE, 12, LEFT_EYEBROW_BOTTOM, 2, LEFT_EYE, 12);
    }

    public boolean getFaceBrowOuterUpRight(FloatNumber value) {
        // Brow's outer end to eye corner over eye width.
        return setRatio(value, RIGHT_EYEBROW_BOTTOM, 0, RIGHT_EYE, 0, RIGHT_EYE, 0, RIGHT_EYE, 8);
    }

    public boolean getFaceBrowOuterUpLeft(FloatNumber value) {
        // Brow's outer end to eye corner over eye width.
        return setRatio(value, LEFT_EYEBROW_BOTTOM, 0, LEFT_EYE, 0, LEFT_EYE, 0, LEFT_EYE, 8);
    }

    private static boolean setValue(FloatNumber value, Float probability) {
        if (probability == null) {
            return false;
        }
        value.setValue(probability);
        return true;
    }

    // Sets the distance between two contour points over that between two others, at most 1.
    private boolean setRatio(FloatNumber value, int... points) {
        // points holds four (contour type, point index) pairs; reading face once keeps all four
        // points from the same detection even if the listener replaces it meanwhile.
        Face f = face;
        PointF[] p = new PointF[4];
        for (int i = 0; i < 4; i++) {
            FaceContour contour = f == null ? null : f.getContour(points[2 * i]);
            if (contour == null) {
                return false;
            }
            p[i] = contour.getPoints().get(points[2 * i + 1]);
        }
        // With the tests' face(40), upper lip points 4, 0 and 8 are (200,300), (150,300) and
        // (250,300), and lower lip point 4 is (200,340), so 40/100 gives 0.4. A ratio above 1 is
        // capped; if the second pair coincides, the quotient is infinity, capped to 1, or NaN when
        // the first pair coincides too.
        value.setValue(Math.min(1.0f, PointF.length(p[0].x - p[1].x, p[0].y - p[1].y) / PointF.length(p[2].x - p[3].x, p[2].y - p[3].y)));
        return true;
    }
}

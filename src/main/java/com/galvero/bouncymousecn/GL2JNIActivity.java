package com.galvero.bouncymousecn;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.galvero.bouncymouse.GL2JNILib;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.Score;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher Activity: a GLES 2 view whose renderer drives the native engine, the touch
 * gestures and Back handed to the engine, and the game center started with the game's key.
 */
public class GL2JNIActivity extends Activity {

    private static final String TAG = "GL2JNIActivity";

    private static final String DGC_KEY = "bouncymousecn";
    private static final String DGC_SECRET = "bouncymousecn-secret";

    private GLSurfaceView mView;
    // The renderer the GL thread calls; the Robolectric launcher calls it in that thread's place.
    Renderer mRenderer;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    // Whether a scroll is running, and where it went down.
    private boolean mScrolling = false;
    private float mScrollStartX, mScrollStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GL2JNILib.SetAssetManager(getAssets());

        mView = new GLSurfaceView(this);
        mView.setEGLContextClientVersion(2);
        mRenderer = new Renderer();
        mView.setRenderer(mRenderer);
        mGestureDetector = new GestureDetector(this, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                if (!mScaleDetector.isInProgress()) {
                    mGestureDetector.onTouchEvent(event);
                }
                int action = event.getActionMasked();
                if (mScrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    mScrolling = false;
                    GL2JNILib.EndScrollGesture(mScrollStartX, mScrollStartY, event.getX(), event.getY());
                }
                return true;
            }
        });
        setContentView(mView);

        DGC.initialize(this, new DGCSettings(DGC_KEY, DGC_SECRET), new GameDelegate());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        DGC.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mView.onPause();
    }

    @Override
    public void onBackPressed() {
        // The engine decides what Back does.
        GL2JNILib.OnBack();
    }

    /**
     * Runs on the GL thread: init on the first surface, reload on every later one (the GL context
     * and the size may have changed), a step per frame.
     */
    class Renderer implements GLSurfaceView.Renderer {
        private boolean mInitialized = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            String sharedpref = getFilesDir().getAbsolutePath();
            if (!mInitialized) {
                mInitialized = true;
                GL2JNILib.init(width, height, sharedpref, GL2JNIActivity.this);
            } else {
                GL2JNILib.reload(width, height, sharedpref, GL2JNIActivity.this);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GL2JNILib.step();
        }
    }

    /**
     * Taps and scrolls. A scroll hands the engine the point where it went down and the point where
     * the finger is now; it ends when the finger is lifted.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            GL2JNILib.TapGesture(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScrolling) {
                mScrolling = true;
                mScrollStartX = e1.getX();
                mScrollStartY = e1.getY();
                GL2JNILib.BeginScrollGesture(mScrollStartX, mScrollStartY, e2.getX(), e2.getY());
            } else {
                GL2JNILib.ContinueScrollGesture(mScrollStartX, mScrollStartY, e2.getX(), e2.getY());
            }
            return true;
        }
    }

    /**
     * Pinches, with the scale factor since the previous event.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            GL2JNILib.BeginScaleGesture(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            GL2JNILib.ContinueScaleGesture(detector.getScaleFactor());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            GL2JNILib.EndScaleGesture(detector.getScaleFactor());
        }
    }

    /**
     * The game's side of the game center: it logs what it hears.
     */
    private static class GameDelegate extends DGCDelegate {
        @Override
        public void onUserLoggedIn() {
            Log.i(TAG, "player logged in");
        }

        @Override
        public void onUserLoggedOut() {
            Log.i(TAG, "player logged out");
        }

        @Override
        public void onDashboardAppear() {
            Log.i(TAG, "dashboard shown");
        }

        @Override
        public void onDashboardDisappear() {
            Log.i(TAG, "dashboard closed");
        }

        @Override
        public void onGlobalLeaderboardFetched(String leaderboardId, int from, int limit, int freq,
                                               ArrayList<Score> scores) {
            Log.i(TAG, "global leaderboard " + leaderboardId + ": " + scores.size() + " scores");
        }

        @Override
        public void onFriendsLeaderboardFetched(String leaderboardId, int from, int limit, int freq,
                                                ArrayList<Score> scores) {
            Log.i(TAG, "friends leaderboard " + leaderboardId + ": " + scores.size() + " scores");
        }

        @Override
        public void onLicenseChecked(boolean isLicensed) {
            Log.i(TAG, "licensed: " + isLicensed);
        }

        @Override
        public void onLicenseCheckFailed(String errorMsg) {
            Log.i(TAG, "license check failed: " + errorMsg);
        }

        @Override
        public void onChallengeStart(String chid, Contender opponent, HashMap<String, String> in) {
            Log.i(TAG, "challenge started: " + chid);
        }

        @Override
        public void onSinaStatusUpdated() {
            Log.i(TAG, "Sina status updated");
        }
    }
}

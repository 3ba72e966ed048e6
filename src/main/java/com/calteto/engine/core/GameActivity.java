/*
 * Hosts the game: it builds a full-screen window around a ScreenStackView and forwards each
 * lifecycle step to the optional service managers and to the top scene. It also tracks
 * surfaceReady, which ScreenStackView checks before drawing. The activity is the surface callback,
 * so the first surfaceChanged with an empty scene stack runs BaseScene.configure and then the
 * subclass's configureView. A static instance lets scenes and the view reach it for the log tag,
 * posting and redraws. Subclasses supply the design size and orientation through the constructor
 * and may set the protected managers, each of which is skipped while null.
 */
package com.calteto.engine.core;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calteto.games.auth.SignInHelper;
import com.calteto.games.auth.AuthListener;
import com.calteto.games.auth.GamesManager;
import com.calteto.engine.services.ServiceManager;
import com.calteto.engine.system.ConnectionWatcher;
import com.calteto.engine.system.InputManager;
import com.calteto.engine.system.ReceiverManager;
import com.calteto.facebook.link.AppLinkHandler;
import com.calteto.engine.widget.Scene;

import java.util.NoSuchElementException;

public abstract class GameActivity extends FragmentActivity implements SurfaceHolder.Callback, SignInHelper.Listener {

    /**
     * Set in onCreate; getInstance returns the most recently created activity.
     */
    private static GameActivity instance;
    private FrameLayout rootLayout;
    private ScreenStackView screenView;
    private AuthListener listener;
    /**
     * True from start or resume until the next pause or stop; while false, drawFrame skips frames
     * and surfaceChanged does nothing.
     */
    private boolean surfaceReady;
    private boolean keepAspect;

    protected GamesManager gamesManager;
    protected ServiceManager serviceManager;
    protected InputManager inputManager;
    protected ReceiverManager receiverManager;
    protected ConnectionWatcher connectionWatcher;
    protected AppLinkHandler appLinkHandler;

    private String logTag;

    /**
     * Writes the design size and orientation into BaseScene's statics before onCreate, which then
     * applies the orientation to the window.
     */
    public GameActivity(int width, int height, int orientation, String tag) {
        BaseScene.designWidth = width;
        BaseScene.designHeight = height;
        BaseScene.orientation = orientation;
        logTag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(BaseScene.orientation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        screenView = new ScreenStackView(this);

        rootLayout = new FrameLayout(this);
        rootLayout.addView(screenView);

        // Runs after the view stack exists but before the content view is set and before
        // appLinkHandler is read. A subclass can therefore add views to rootLayout or assign the
        // protected managers here.
        initContent();

        setContentView(rootLayout);

        if (appLinkHandler != null) {
            appLinkHandler.init(savedInstanceState, this);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    protected void initContent() {

    }

    public abstract void configureView();

    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when closeTopScreen reports true; closeTopScreen
        // dismisses the top scene first.
        if (screenView.closeTopScreen()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (receiverManager != null) {
            receiverManager.register(this);
        }

        if (gamesManager != null) {
            gamesManager.onStart(this);
        }

        if (serviceManager != null) {
            serviceManager.connect(this);
        }

        // Set before the top scene's onShow runs, so drawFrame does not skip a redraw made from
        // inside it.
        surfaceReady = true;

        screenView.startTopScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (inputManager != null) {
            inputManager.stop();
        }

        if (receiverManager != null) {
            receiverManager.unregister(this);
        }

        screenView.pauseTopScreen();

        // Cleared last, so the scene can still draw during its own onPause.
        surfaceReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started here rather than in onStart, so input stopped in onPause comes back.
        if (inputManager != null) {
            inputManager.start(this);
        }

        if (receiverManager != null) {
            receiverManager.resume(this);
        }

        if (connectionWatcher != null) {
            connectionWatcher.check(this);
        }

        surfaceReady = true;

        screenView.resumeTopScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (gamesManager != null) {
            gamesManager.disconnect();
        }

        screenView.stopTopScreen();

        surfaceReady = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (serviceManager != null) {
            serviceManager.release();
        }
        
        surfaceReady = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        surfaceReady = true;

        screenView.restart();
    }

    public void openUrl(final String url) {
        // Runs on the view's UI message queue. If the view does not exist yet, post returns false
        // and the URL is not opened.
        post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    public static GameActivity getInstance() {
        return instance;
    }

    public void pushScreen(Scene screen) {
        screenView.pushScreen(screen);
    }

    public void popScreen(Scene screen) {
        screenView.popScreen(screen);
    }

    public boolean post(Runnable action) {
        if (screenView != null) {
            return screenView.post(action);
        }

        return false;
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        if (screenView != null) {
            return screenView.postDelayed(action, delayMillis);
        }

        return false;
    }

    /**
     * Draws on the calling thread through drawFrame, which may skip the frame.
     */
    public void redraw() {
        screenView.drawFrame();
    }

    /**
     * The last element of the list is the top scene; the result is null when the stack is empty.
     */
    public Scene getTopScreen() {
        if (screenView.screens.size() == 0) {
            return null;
        } else {
            try {
                return screenView.screens.get(screenView.screens.size() - 1);
            } catch (NoSuchElementException e) {
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (gamesManager != null) {
            // Each result is offered to every non-null handler in turn, and none of them stops the
            // others from seeing it.
            gamesManager.onActivityResult(requestCode, resultCode, data);
        }

        if (serviceManager != null) {
            serviceManager.onActivityResult(requestCode, resultCode, data);
        }

        if (appLinkHandler != null) {
            appLinkHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Surface changes that arrive while the activity is stopped or paused are ignored.
        if (!surfaceReady) {
            return;
        }

        // Once scenes exist, the metrics are kept and the top scene is only reactivated. The
        // viewport metrics are recomputed from the new width and height, and configureView called,
        // only when the stack is empty.
        if (screenView.screens.size() > 0) {
            screenView.refreshTopScreen();
        } else {
            BaseScene.configure(this, width, height, BaseScene.designWidth, BaseScene.designHeight, keepAspect);

            configureView();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSignInFailed() {
        // Sign-in results are forwarded only if a listener has been set.
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public void onSignInSucceeded() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public GamesManager getGamesManager() {
        return gamesManager;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

}

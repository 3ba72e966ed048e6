package com.calteto.engine.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

import com.calteto.games.auth.GamesManager;
import com.calteto.util.PrefStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A bare game on the engine: prefs and the games manager, no scenes of its own. */
public class TestGame extends GameActivity {

    public TestGame() {
        // An 800x480 landscape game, the size launch gives its surface.
        super(800, 480, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "test");
    }

    @Override
    protected void initContent() {
        // Sets up the prefs and games manager the engine uses; no scene is pushed.
        new PrefStore();
        gamesManager = new GamesManager(this);
    }

    @Override
    public void configureView() {
    }

    public ScreenStackView view() {
        // The screen stack view is the root layout's first child.
        return (ScreenStackView) getRootLayout().getChildAt(0);
    }

    /** Starts the activity and sizes its surface (800x480, scale 1) as a device does. */
    public static ActivityController<TestGame> launch() {
        ActivityController<TestGame> controller = Robolectric.buildActivity(TestGame.class).setup();
        // Robolectric has no real surface; emitting surfaceChanged at 800x480 gives the view the
        // size tests draw and touch against.
        shadowOf(controller.get().view()).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 480);
        return controller;
    }
}

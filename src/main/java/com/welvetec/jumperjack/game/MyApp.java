/*
 * Prepares the game's shared services when the activity is created and passes lifecycle events to
 * MusicPlayer. initContent builds the preference store, GamesManager and AppLinkHandler, attaches
 * MusicPlayer to the root layout, fills AppConfig with the package name, version and advertising
 * id, and starts PromoManager. configureView then pushes the first screen.
 */
package com.welvetec.jumperjack.game;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import ads.AppConfig;
import ads.MusicPlayer;

import com.calteto.engine.core.GameActivity;
import com.calteto.facebook.link.AppLinkHandler;
import com.calteto.games.auth.GamesManager;
import com.calteto.promomodule.PromoManager;
import com.calteto.util.MiscUtils;
import com.calteto.util.PrefStore;
import com.welvetec.jumperjack.screens.LoadingScreen;

/**
 * The launcher: an 800x480 landscape game that opens on the loading screen.
 */
public class MyApp extends GameActivity
{
	/** True until the first game of this run has shown its intro. */
	public static boolean introPending = true;

	/**
	 * The first link is a store search and the second is this game's store page; StartExample
	 * serves the second as the promo target.
	 */
	public static String marketSearchUrl = "market://search?q=pub:Welvetec";
	public static String marketDetailsUrl = "market://details?id=com.welvetec.jumperjack";

	public MyApp()
	{
		super(800, 480, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "JumperJack");
	}

	@Override
	protected void initContent()
	{
		new PrefStore();
		gamesManager = new GamesManager(this);
		appLinkHandler = new AppLinkHandler();
		MusicPlayer.init(this, getRootLayout());

		AppConfig.appId = getPackageName();
		// If the lookup fails, the exception is swallowed and appVersion keeps its earlier value.
		try
		{
			AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		PromoManager.getInstance().start();
		// The id arrives through a callback, so deviceId may still be unset while the first
		// screens run.
		MiscUtils.fetchAdvertisingId(new MiscUtils.IdCallback()
		{
			@Override
			public void onResult(String advId)
			{
				AppConfig.deviceId = advId;
			}
		});
	}

	@Override
	public void configureView()
	{
		pushScreen(new LoadingScreen());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MusicPlayer.onResume(this, getRootLayout());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MusicPlayer.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MusicPlayer.onDestroy();
	}
}

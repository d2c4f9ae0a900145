/*
 * Builds the shared GameContext step by step in onCreate, then the game screen, panels, ads,
 * billing and analytics. A Runnable on the main thread reposts itself to drive everything. Each
 * frame measures the elapsed time and updates the game, the panels, the server client and the ad
 * manager, in that order. onResume starts the loop, and onPause and onDestroy remove the pending
 * frame, so frames stop while the activity is paused. Touches anywhere on the content view go to
 * the game.
 */
package com.ixvelin.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ads.AdConfig;
import ads.AdManager;
import ads.GameContext;
import ads.LanguagePanel;
import ads.SessionTracker;
import analytics.AnalyticsBridge;
import app.engine.PlayerProfile;
import app.engine.Services;
import app.popup.PanelManager;
import app.wordgame.WordGameScreen;
import connector.LocalConnector;
import core.BannerManager;
import core.ImpressionCounter;
import core.InterstitialLoader;
import core.InterstitialManager;
import provider.ConnectorRegistry;

/**
 * The start: builds the game context and the game screen, then runs the frame loop. The content
 * view is a RelativeLayout holding the root view, the layers the screen hands out, the banner
 * layer and the spinner.
 */
public class MainActivity extends Activity {
    public WordGameScreen game;
    public AdManager adManager;
    public BillingManager billing;
    /**
     * 1 while the activity is paused, else 0.
     */
    public int pauseState = 0;
    public GameContext context;
    public AnalyticsBridge analytics;

    private ProgressBar spinner;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastFrame;

    private Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Seconds since the previous frame, from the uptime clock, which does not jump when
            // the wall clock changes; e.g. 20 ms gives 0.02.
            double dt = (now - lastFrame) / 1000.0;
            lastFrame = now;
            game.update(dt);
            context.panels.update(dt);
            context.server.update(dt);
            adManager.tick(dt);
            // Reposts itself about every 16 ms, roughly 60 frames a second, until removeCallbacks
            // ends the chain.
            handler.postDelayed(this, 16);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout content = new RelativeLayout(this);
        setContentView(content);
        RelativeLayout rootView = new RelativeLayout(this);
        content.addView(rootView, fullScreen());
        spinner = new ProgressBar(this);
        spinner.setVisibility(View.GONE);
        // A high z keeps the spinner above the game's layers.
        spinner.setTranslationZ(10000);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(spinner, spinnerParams);

        context = new GameContext();
        context.activity = this;
        context.rootView = rootView;
        // The store is made first because the profile, sessions, ad config and services all read
        // from it.
        context.storage = new ImpressionCounter(this);
        context.screen = new InterstitialManager(context);
        context.screen.init();
        context.assets = new InterstitialLoader(context);
        context.audio = new BannerManager(context);
        context.profile = new PlayerProfile(context.storage);
        context.sessions = new SessionTracker(context.storage);
        context.sessions.recordDailyActive();
        context.adConfig = new AdConfig(context.storage, context.sessions);
        context.adConfig.loadAdConfig();
        context.server = new GameServerClient(context);
        context.services = new Services(context);
        // A saved language code replaces LanguagePanel's before the panels and the game screen are
        // built, so their texts use it; an empty code keeps the default.
        String languageCode = context.storage.getString("languageCode");
        if (!languageCode.isEmpty()) {
            LanguagePanel.languageCode = languageCode;
        }
        context.panels = new PanelManager(context);
        game = new WordGameScreen(context);
        context.gameState = game;
        game.showWinPanel();
        context.panels.initPanels();
        game.onShown();

        // Added after the root view, so banners draw on top of the game.
        RelativeLayout bannerLayer = new RelativeLayout(this);
        content.addView(bannerLayer, fullScreen());
        adManager = new AdManager(this, bannerLayer, context.adConfig, context.storage);
        billing = new BillingManager();
        billing.startBillingConnection(this);
        analytics = new AnalyticsBridge(new ConnectorRegistry(new LocalConnector()));
        context.server.sendStartUp();

        // Returning true consumes every touch on the content view and hands it to the game.
        content.setOnTouchListener((view, event) -> {
            game.onTouch(event);
            return true;
        });
    }

    private static RelativeLayout.LayoutParams fullScreen() {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pauseState = 0;
        game.resumeGame();
        adManager.resumeAds();
        // Resetting lastFrame keeps the paused time out of the first dt after resume.
        lastFrame = SystemClock.uptimeMillis();
        handler.postDelayed(frame, 16);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseState = 1;
        // Removing the pending frame stops the loop while the activity is paused.
        handler.removeCallbacks(frame);
        game.pauseGame();
        adManager.pauseAds();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(frame);
        adManager.destroy();
        super.onDestroy();
    }

    public void logAdImpression(Bundle params) {
        analytics.getEventLogger().logEvent("ad_impression", params);
    }

    public void logAnalyticsEvent(String name) {
        analytics.getEventLogger().logEvent(name, new Bundle());
    }

    /**
     * The rate-us prompt: Rate opens the store page.
     */
    public void showRatePrompt() {
        new AlertDialog.Builder(this)
                .setTitle("Rate us")
                .setMessage("Enjoying the game? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    try {
                        // The store app's market link is tried first; if no app can open it, the
                        // same page opens through the https link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Shows the spinner while a level's grid is built.
     */
    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    public void showProgress(boolean show) {
        spinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

/*
 * Base scene node for the win flow that also paces ads, applies purchase rewards and sends session
 * and level analytics. adTimer counts the time since the last shown interstitial or rewarded ad.
 * Together with the "mlc" win count and the "noads" flag in storage, it decides whether
 * tryShowInterstitial may show one. Each of the three grant methods sets "noads" and hides the
 * banner, and showBanner and showNativeAd both refuse while that flag is set. onLevelWin counts
 * the win and shows the tournament win panel. When showWinPanel has already built the native ad
 * area, it also shows a native ad in place of the banner.
 */
package ads;

import android.view.MotionEvent;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import app.engine.OfferManager;
import app.popup.BoosterPopup;
import app.popup.PanelManager.PanelType;
import app.popup.SimplePopup;
import app.popup.TournamentScreen;
import app.wordgame.LayoutRes;
import scene.RelativeNode;
import scene.SceneNode;
import scene.Vector2;

public abstract class WinPanelBase extends SceneNode {
    NativeAdView nativeAdView;
    private RelativeNode nativePanel;
    public GameContext context;
    /**
     * Time since the last shown interstitial or rewarded ad, compared with AdConfig.interGap.
     */
    protected double adTimer = 0.0;
    public int minLevel = 0;
    public int levelStars;
    public int levelScore;
    /**
     * Time not yet reported to SessionTracker; it is flushed once it passes 10.
     */
    private double sessionTimer = 0.0;
    /**
     * Holds minLevel while a banner is shown through showBanner, and 0 after hideBanner.
     */
    public int lastAdLevel = 0;
    public boolean pendingAd = false;

    public int shownCount = 0;

    /**
     * Stays -1 until it is set; the session analytics need it above 5, and the rate prompt
     * compares it with rate_us_level.
     */
    public int level = -1;

    public WinPanelBase(GameContext gameContext) {
        context = gameContext;
        // The constructor needs context.screen to be assigned already.
        context.screen.init();
    }

    public void showNoAdsPanel() {
        context.reloadMedia();
    }

    public void hideNoAdsPanel() {
        context.startMusic();
    }


    /**
     * Adds the limit at this position to each of booster0..booster2 and sets noads. position must
     * index BoosterPopup.boosterAmounts.
     */
    public void grantBoosterBundle(int position) {
        // Example: if boosterAmounts[position] is 5, booster0, booster1 and booster2 each grow by
        // 5, and the board's labels are refreshed after each write.
        for (int pos = 0; pos < 3; pos++) {
            String boosterKey = "booster" + pos;
            int current = context.storage.getInt(boosterKey);
            current += BoosterPopup.boosterAmounts[position];
            context.storage.putInt(boosterKey, current);
            context.gameState.board.refreshBoosterLabels();
        }
        context.storage.putInt("noads", 1);
        hideBanner();
    }

    public void grantCoins(int position) {
        // Any coin grant also turns ads off.
        context.panels.hud.addCoins(SimplePopup.coinAmounts[position]);
        context.storage.putInt("noads", 1);
        hideBanner();
    }

    /**
     * mode must index both OFFER_COINS and OFFER_BOOSTERS.
     */
    public void grantBundleReward(int mode) {
        context.panels.hud.addCoins(OfferManager.OFFER_COINS[mode]);
        for (int pos = 0; pos < 3; pos++) {
            String boosterKey = "booster" + pos;
            int current = context.storage.getInt(boosterKey);
            current += OfferManager.OFFER_BOOSTERS[mode];
            context.storage.putInt(boosterKey, current);
            context.gameState.board.refreshBoosterLabels();
        }
        context.storage.putInt("noads", 1);
        // Unlike the other grants, this one also records the purchase with the offer service.
        context.services.offers.recordPurchase();
        hideBanner();
    }

    public void pauseGame() {
        context.stopMusic();
    }

    public void resumeGame() {
        context.resumeMusic();
    }

    public void onTouch(MotionEvent motionEvent) {
    }

    @Override
    public void update(double timeDelta) {
        adTimer += timeDelta;
        sessionTimer += timeDelta;
        // While sessions is null the timer keeps growing, and the whole amount is passed on once
        // sessions is set. Example: at 0.016 per frame, the flush happens about every 626 frames.
        if (sessionTimer > 10.0 && context.sessions != null) {
            context.sessions.updateSession(sessionTimer);
            sessionTimer = 0.0;
            float sessionSeconds = context.sessions.getSessionSeconds();
            // each session-length event is sent at most once per session
            if (sessionSeconds >= 3600.0f && level > 5) {
                int sessionNumber = context.sessions.getSessionNumber();
                if (context.storage.getInt("lastSessionIdSent60") != sessionNumber) {
                    context.activity.logAnalyticsEvent("session_time_60_minlevel_5");
                    context.storage.putInt("lastSessionIdSent60", sessionNumber);
                }
            }
            if (sessionSeconds >= 2700.0f && level > 5) {
                int sessionNumber = context.sessions.getSessionNumber();
                if (context.storage.getInt("lastSessionIdSent45") != sessionNumber) {
                    context.activity.logAnalyticsEvent("session_time_45_minlevel_5");
                    context.storage.putInt("lastSessionIdSent45", sessionNumber);
                }
            }
            if (sessionSeconds >= 1800.0f && level > 5) {
                int sessionNumber = context.sessions.getSessionNumber();
                if (context.storage.getInt("lastSessionIdSent30") != sessionNumber) {
                    context.activity.logAnalyticsEvent("session_time_30_minlevel_5");
                    context.storage.putInt("lastSessionIdSent30", sessionNumber);
                }
            }
        }
        super.update(timeDelta);
    }

    public boolean isRewardReady() {
        // Returns false when no ad manager exists.
        return this.context.activity.adManager != null && this.context.activity.adManager.hasRewardReady();
    }

    public void hideBanner() {
        AdManager adManager = context.activity.adManager;
        if (adManager != null) {
            adManager.hideBanner();
            // When there is no ad manager, nothing changes, not even lastAdLevel.
            lastAdLevel = 0;
            context.gameState.panel.refreshLabels();
            context.gameState.board.refreshBoosterLabels();
        }
    }

    public void hideNativeAd() {
        AdPacer adPacer;
        // The pacer is stopped before the native panel is hidden, and either step is skipped when
        // its object is missing.
        if (context.activity.adManager != null && (adPacer = context.activity.adManager.pacer) != null) {
            adPacer.stop();
        }
        if (this.nativePanel != null) {
            this.nativePanel.setVisible(false);
        }
    }

    public void showBanner() {
        // With noads set, showBanner does nothing and lastAdLevel keeps its value.
        if (context.storage.getInt("noads") == 1) {
            return;
        }
        AdManager adManager = context.activity.adManager;
        if (adManager != null) {
            adManager.showBanner();
            lastAdLevel = minLevel;
            context.gameState.panel.refreshLabels();
            context.gameState.board.refreshBoosterLabels();
        }
    }

    public boolean tryShowInter(Runnable onClose) {
        hideNativeAd();
        // This ignores noads, level and gap, which only tryShowInterstitial checks. onClose runs
        // here only when there is no ad manager; otherwise it is handed to
        // tryShowInterstitialThen.
        boolean shown = false;
        if (context.activity.adManager != null) {
            shown = context.activity.adManager.tryShowInterstitialThen(onClose);
            if (shown) {
                // Only a shown ad restarts the gap.
                adTimer = 0.0;
            }
        } else if (onClose != null) {
            onClose.run();
        }
        return shown;
    }

    public boolean tryShowInterstitial(Runnable onClose) {
        hideNativeAd();

        if (context.storage.getInt("noads") == 1) {
            if (onClose != null) {
                onClose.run();
            }
            return false;
        }

        int levelsWon = context.storage.getInt("mlc");
        boolean allowed = levelsWon >= context.adConfig.interMinLevel;
        double interval = context.adConfig.interGap;
        boolean shown = false;

        // Example: with interGap 90, an adTimer of 60 skips the ad, and so do 8 wins when
        // interMinLevel is 10. In both cases onClose runs at once and false is returned.
        if (adTimer < interval || !allowed) {
            if (onClose != null) {
                onClose.run();
            }
            shown = false;
        } else {
            shown = tryShowInter(onClose);
        }
        return shown;
    }

    public boolean tryShowReward(Runnable onClose) {
        hideNativeAd();
        boolean shown = false;
        // With no ad manager this returns false without running onClose, unlike tryShowInter.
        if (context.activity.adManager != null) {
            shown = context.activity.adManager.tryShowRewardThen(onClose);
            if (shown) {
                adTimer = 0.0;
            }
        }
        return shown;
    }

    public void onShown() {
    }

    /**
     * Returns false with no change unless noads is off and the ad manager, the panel built by
     * showWinPanel, the pacer and a loaded ad all exist. The ad view is inflated once and
     * reused.
     */
    public boolean showNativeAd() {
        if (context.storage.getInt("noads") == 1) {
            return false;
        }
        if (context.activity.adManager == null || nativePanel == null) {
            return false;
        }
        if (context.activity.adManager.pacer == null) {
            return false;
        }
        if (context.activity.adManager.pacer.loadedAd == null) {
            return false;
        }
        // The view is inflated without attaching and then added once; later calls reuse it and
        // only rebind it.
        if (nativeAdView == null) {
            nativeAdView = (NativeAdView) context.activity.getLayoutInflater().inflate(LayoutRes.layoutMain, nativePanel.layout, false);
            nativePanel.layout.addView(nativeAdView);
        }
        nativePanel.setVisible(true);
        // The pacer's current loaded ad is bound on each call.
        context.activity.adManager.pacer.bindNativeAd(context.activity.adManager.pacer.loadedAd, nativeAdView);
        return true;
    }

    public void onLevelWin() {
        // mlc counts wins across all levels, and it also drives the interstitial and banner
        // thresholds.
        int levelWins = context.storage.getInt("mlc") + 1;
        context.storage.putInt("mlc", levelWins);
        ArrayList logLevels = new ArrayList();
        logLevels.add(Integer.valueOf(1));
        logLevels.add(Integer.valueOf(5));
        logLevels.add(Integer.valueOf(10));
        logLevels.add(Integer.valueOf(20));
        logLevels.add(Integer.valueOf(30));
        logLevels.add(Integer.valueOf(40));
        logLevels.add(Integer.valueOf(50));
        logLevels.add(Integer.valueOf(60));
        logLevels.add(Integer.valueOf(70));
        logLevels.add(Integer.valueOf(80));
        logLevels.add(Integer.valueOf(90));
        logLevels.add(Integer.valueOf(100));
        logLevels.add(Integer.valueOf(200));
        logLevels.add(Integer.valueOf(300));
        logLevels.add(Integer.valueOf(400));
        // Only these win counts send an event: the 10th win sends level_win_10, and the 11th sends
        // none.
        if (logLevels.contains(Integer.valueOf(levelWins))) {
            context.activity.logAnalyticsEvent("level_win_" + levelWins);
        }
        ((TournamentScreen) context.panels.getPanel(PanelType.winPanelTournament)).setPending(levelScore, levelStars);
        context.panels.pushPanel(PanelType.winPanelTournament);
        context.panels.popPanel();
        // The banner is hidden only when the native ad actually appears.
        if (showNativeAd()) {
            hideBanner();
        }
        int nextRateLevel = context.storage.getInt("rate_us_level");
        // A rate_us_level of 0 or less turns the prompt off. After a prompt, the next one is due
        // at least 20 levels later: at level 12 with a stored gap of 15, the next is at 32.
        if (nextRateLevel > 0 && nextRateLevel <= level) {
            context.activity.showRatePrompt();
            int gap = context.storage.getInt("rate_us_gap");
            if (gap < 20) {
                gap = 20;
            }
            context.storage.putInt("rate_us_level", level + gap);
        }
    }

    public boolean canStartAds() {
        // Also returns false once the ad manager reports initStarted.
        return context.storage.getInt("mlc") >= context.adConfig.bannerMinLevel && context.activity.adManager != null && !context.activity.adManager.initStarted;
    }

    public boolean canShowBanner() {
        // Both the win count and AdConfig's bannerActive flag must allow the banner.
        if (context.storage.getInt("mlc") >= context.adConfig.bannerMinLevel) {
            return context.adConfig.bannerActive == 1;
        }
        return false;
    }

    public void showWinPanel() {
        // nativePanel is rebuilt on each call, and showNativeAd returns false until this method
        // has run.
        context.panels.createOverlay();
        SceneNode tournamentPanel = context.panels.getPanel(PanelType.winPanelTournament);
        // the native ad fills the space between the screen bottom and the win panel
        double adTop = tournamentPanel.getAbsolutePosition().y - (tournamentPanel.getAbsoluteSize().y * 0.55);
        double adSize = Math.min(Math.abs((-0.5 * context.screen.getScreenSize().y) - adTop), context.screen.getScreenSize().x);
        nativePanel = new RelativeNode(context, context.rootView);
        nativePanel.setParent(this);
        nativePanel.setSize(new Vector2(adSize, adSize));
        // Its y is 0.51 of its height above the bottom edge: -1000 + 183.6 = -816.4 in the example
        // above.
        nativePanel.setPosition(new Vector2(0.0, (-0.5 * context.screen.getScreenSize().y) + (nativePanel.getSize().y * 0.51)));
        nativePanel.update(0.0);
    }

    public void showSettings() {
        // Acts as a toggle: when a top panel is shown, it closes that panel instead of opening
        // settings.
        if (context.panels.topPanel != null && context.panels.topPanel.isShown()) {
            context.panels.topPanel.closePanel();
        } else {
            context.panels.pushPanel(PanelType.settingsPanel);
            context.panels.popPanel();
        }
    }
}

package ads;

import android.view.ViewGroup;

import com.ixvelin.framework.GameServerClient;
import com.ixvelin.framework.MainActivity;

import app.engine.PlayerProfile;
import app.engine.Services;
import app.popup.PanelManager;
import app.wordgame.WordGameScreen;
import core.BannerManager;
import core.ImpressionCounter;
import core.InterstitialLoader;
import core.InterstitialManager;

/**
 * Shared references, assigned from outside. The ad methods require adsManager to be set, and
 * refreshAds also requires soundManager.
 */
public class GameContext {
    public BannerManager adsManager;
    public GameServerClient billing;
    public ViewGroup rootView;
    public MainActivity activity;
    public ImpressionCounter storage;
    public PlayerProfile analytics;
    public PanelManager panels;
    public WordGameScreen gameState;
    public InterstitialManager screen;
    public InterstitialLoader soundManager;
    public SessionTracker sessions;
    public AdConfig adConfig;
    public Services adsHost;

    public void refreshAds() {
        adsManager.refresh();
        soundManager.reload();
    }

    public void startAds() {
        adsManager.start();
    }

    public void stopAds() {
        adsManager.stop();
    }

    public void resumeAds() {
        adsManager.resume();
    }
}

/*
 * Groups the references the game's objects share as public fields assigned from outside, and
 * forwards the media and music calls to the audio and assets objects.
 */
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
 * Shared references, assigned from outside. The music methods require audio to be set, and
 * reloadMedia also requires assets.
 */
public class GameContext {
    public BannerManager audio;
    public GameServerClient server;
    public ViewGroup rootView;
    public MainActivity activity;
    public ImpressionCounter storage;
    public PlayerProfile profile;
    public PanelManager panels;
    public WordGameScreen gameState;
    public InterstitialManager screen;
    public InterstitialLoader assets;
    public SessionTracker sessions;
    /**
     * WinPanelBase checks sessions for null but reads adConfig directly.
     */
    public AdConfig adConfig;
    public Services services;

    public void reloadMedia() {
        // Audio is refreshed before the assets reload, so an exception here stops the reload from
        // running.
        audio.refresh();
        assets.reload();
    }

    public void startMusic() {
        audio.start();
    }

    public void stopMusic() {
        audio.stop();
    }

    public void resumeMusic() {
        audio.resume();
    }
}

/*
 * Creates each popup panel once per PanelType, caches it, and switches which panel is on top while
 * fading a full-screen black overlay behind it. pushPanel only queues a panel. popPanel takes the
 * most recently queued panel, shows it and hides the previous top, or shrinks the previous top out
 * when nothing is queued. createOverlay must run before update, which reads dimView on every call.
 */
package app.popup;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ads.GameContext;

import app.wordgame.ColorRes;

import scene.SceneNode;

public class PanelManager extends SceneNode {
	
	public BasePanel topPanel;
	

	/**
	 * Panels draw from zLayer up to zLayer+4 and the overlay at zLayer-10, so the overlay stays
	 * beneath them.
	 */
	public int zLayer = 5000;
	private ArrayList panelStack = new ArrayList();
	private HashMap panelCache = new HashMap();
	
	public BuyCoinsPopup hud;
	/**
	 * Starts at -1 so the first update differs from either target and sets the overlay colour.
	 */
	int dimLevel = -1;
	
	
	private GameContext game;
	
	private View dimView;
	
	public PanelManager(GameContext ctx) {
		game = ctx;
	}
	
	public enum PanelType {
		winPanelTournament,
		settingsPanel,
		buyBoosterPanel,
        forceUpdatePanel,
         giftPrizePanel,
        buyCoinsPanel,
        wheelPanel,
        chestPanel,
        offerPanel,
        userProfilePanel
	}
	
	@Override
	public void update(double dt) {
		super.update(dt);
		
		if (topPanel != null && dimView.getVisibility() != View.VISIBLE) {
			dimView.setVisibility(View.VISIBLE);
		}
		
		// Alpha moves 10 per update toward 123 or 0: from 0 it goes 10, 20, ..., 120, 123, which
		// takes 13 updates. The overlay becomes visible at once but is set invisible only after
		// alpha reaches 0.
		int targetLevel = topPanel != null ? 123 : 0;
		
		// fade the dim overlay towards its target alpha
		if (targetLevel != dimLevel) {
			if (dimLevel < targetLevel) {
				dimLevel = Math.min(targetLevel, dimLevel + 10);
			}
			if (dimLevel > targetLevel) {
				dimLevel = Math.max(targetLevel, dimLevel - 10);
			}
			dimView.setBackgroundColor(Color.argb(dimLevel, 0, 0, 0));
		} else {
			int vis = topPanel != null ? View.VISIBLE : View.INVISIBLE;
			if (dimView.getVisibility() != vis) {
				dimView.setVisibility(vis);
			}
		}
	}
	
	

	public void initPanels() {
		getPanel(PanelType.settingsPanel);
		
		BasePanel panel = getPanel(PanelType.winPanelTournament);
		panel.onInit();
	}
	
	public void pushPanel(PanelType type) {
		final BasePanel panel = getPanel(type);
		
		// Nothing is shown here; the panel appears when popPanel next runs.
		panelStack.add(panel);
	}
	
	public BasePanel getPanel(PanelType type) {
		if (!panelCache.containsKey(type)) {
			BasePanel panel = null;
			switch (type) {
			case winPanelTournament:
				panel = new TournamentScreen(game);
				break;
			case settingsPanel:
				panel = new MainMenuScreen(game);
				break;
			case buyBoosterPanel:
				panel = new BoosterPopup(game);
				break;
			case forceUpdatePanel:
				panel = new UpdatePopup(game);
				break;
			case giftPrizePanel:
				panel = new GiftPrizePanel(game);
				break;
			case buyCoinsPanel:
				panel = new SimplePopup(game);
				break;
			case wheelPanel:
				panel = new WheelPanel(game);
				break;
			case chestPanel:
				panel = new ChestPopup(game);
				break;
               case userProfilePanel:
                   panel = new ProfileScreen(game);
                   break;
			case offerPanel:
				panel = new OfferPanel(game);
				break;
			}
			
			// A new panel is hidden right away, so it stays invisible until show.
			panel.type = type;
			panelCache.put(type,panel);
			panel.setParent(this);
			panel.hideChildren();
		}
		
		return (BasePanel) panelCache.get(type);
	}

	public void createOverlay() {
		dimView = new View(game.activity);
		game.screen.getRootLayout().addView(dimView);
		// Oversized so the overlay covers the whole root layout.
		dimView.getLayoutParams().width = 100000;
		dimView.getLayoutParams().height= 100000;
		dimView.requestLayout();
		dimView.setBackgroundColor(game.activity.getResources().getColor(ColorRes.overlay));
		dimView.setZ(zLayer - 10);

		getPanel(PanelManager.PanelType.winPanelTournament);
		getPanel(PanelManager.PanelType.buyBoosterPanel);
		getPanel(PanelManager.PanelType.buyCoinsPanel);
		getPanel(PanelManager.PanelType.offerPanel);
		
		
		hud = new BuyCoinsPopup(game);
		hud.setParent(this);
		hud.hideChildren();
	}

	public void popPanel() {
		BasePanel oldPanel = topPanel;
		topPanel = null;
		
		// Example: with an empty stack and no top, pushPanel(A) then popPanel shows A, and a later
		// popPanel finds the stack empty and shrinks A out. The panel replaced here is not put
		// back on the stack.
		BasePanel newPanel = panelStack.size() > 0 ? (BasePanel) panelStack.get(panelStack.size() - 1) : null;
		if (newPanel != null) {
			panelStack.remove(panelStack.size() - 1);
		}
		topPanel = newPanel;
		if (newPanel == null) {
			if (oldPanel != null) {
				oldPanel.shrinkOut();
			}
		} else {
			if (oldPanel != null) {
				oldPanel.hideChildren();
			}
			newPanel.show();
		}
	}
		
}

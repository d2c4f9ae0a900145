/*
 * Base for popup panels drawn as scene nodes over a shared root ViewGroup. show and shrinkOut run
 * a 100 ms scale animation on view and set open; update counts animTime down and, after a close,
 * hides every node in children2 once it runs out. refreshReadiness keeps the visibility of
 * readyItems in step with game.gameState.isRewardReady while the panel is open.
 */
package app.popup;

import android.view.ViewGroup;

import java.util.ArrayList;

import ads.GameContext;

import app.wordgame.SoundEvent;

import scene.SceneNode;

public abstract class BasePanel extends SceneNode {
	
	public PanelManager.PanelType type;
	GameContext game;
	private double animTime = -1.0;
	
	protected ViewGroup view;
	protected boolean open = false;
	
	protected ArrayList children2 = new ArrayList();
	
	private boolean lastReady = true;
	protected ArrayList readyItems = new ArrayList();
	
	public BasePanel(GameContext c) {
		game = c;
	}
	
	@Override
	public void update(double dt) {
		super.update(dt);

		// animTime is clamped to at most 0.1 before the decrement, so the 1.0 set by shrinkOut and
		// the 0.2 set by show both start from 0.1.
		double prevTime = Math.min(animTime, 0.1);
		animTime = prevTime - dt;

		// hide the children once the closing animation has run out
		if (prevTime >= 0.0 && animTime <= 0.0 && prevTime > 0.0 && !open) {
			hideChildren();
		}
		
		refreshReadiness();
	}
	
	
	public void onInit() {
		
	}
	
	
	public boolean isShown() {
		return  game.panels.topPanel  == this;
	}
	
	public void hideChildren() {
		open = false;
		for (SceneNode child : (ArrayList<SceneNode>) children2) {
			child.setVisible(false);
		}
	}
	
	public void closePanel() {
		game.audio.playSound(SoundEvent.CLICK);
		game.panels.popPanel();
	}
	
	public void shrinkOut() {
		animTime  = 1.0;
		open = false;
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.animate().scaleY(0.8f).scaleX(0.8f).setDuration(100).start();
	}

	public void show() {
		animTime = 0.2;
		open = true;
		
		for (SceneNode child : (ArrayList<SceneNode>) children2) {
			child.setVisible(true);
		}
		view.setScaleX(0.8f);
		view.setScaleY(0.8f);
		
		view.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
		
		// Resets the cache so that, when no reward is ready, the first update after show applies
		// setVisible(false) to readyItems again.
		lastReady = true;
	}
	
	public void refreshReadiness() {
		boolean ready = game.gameState.isRewardReady();
		if (lastReady != ready) {
			if (!open) {
				return;
			}
			
			for (int i=0;i<readyItems.size();i++) {
				((SceneNode) readyItems.get(i)).setVisible(ready);
			}
			lastReady = ready;
		}
	}
	
}

/*
 * Builds a reward popup from scene nodes: background, exit button, title, subtitle, two booster
 * images each with a "1" badge, and a "Free" button with an ad icon. The free button goes through
 * watchAd, which hands claimGift to game.gameState.tryShowReward. claimGift adds one to the stored
 * booster1 and booster2 counts, stores the time in seconds, refreshes the board labels and pops
 * the panel. Both click paths check isShown first, and here isShown also needs the active flag
 * that show sets.
 */
package app.popup;

import android.view.View;
import android.widget.ImageView;

import ads.ChestType;
import ads.GameContext;

import app.wordgame.SoundEvent;

import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

public class GiftPrizePanel extends BasePanel {
	
	/**
	 * Set only by show and cleared only by closePanel. isShown needs this flag as well as being
	 * the top panel.
	 */
	private boolean active = false;
	
	public GiftPrizePanel(GameContext c) {
		super(c);
		view = c.screen.getRootLayout();
		// Width is the smaller of 90% of the screen width and half its height, and the height is
		// 0.8 of that. On a 1080x1920 screen this gives min(972, 960) = 960 by 768, with y =
		// 0.4*1920 - 384 = 384.
		double w = Math.min(c.screen.getScreenSize().x * 0.9, c.screen.getScreenSize().y * 0.5);
		Vector2 s = new Vector2(w, w * 0.8);
		setSize(s);
		setPosition(new Vector2(0, c.screen.getScreenSize().y * 0.4 - getSize().y * 0.5));
		
		ImageNode back = new ImageNode(c, "popup_2", view);
		back.image.setScaleType(ImageView.ScaleType.FIT_XY);
		back.setPosition(new Vector2(0, 0));
		back.setSize(getSize());
		back.image.setZ(c.panels.zLayer);
		back.setParent(this);
		children2.add(back);
		
		ImageNode btnExit = new ImageNode(c, "btn_exit", view);
		btnExit.image.setScaleType(ImageView.ScaleType.FIT_XY);
		btnExit.setSize(new Vector2(s.x * 0.13, s.x * 0.13));
		
		btnExit.setPosition(new Vector2(s.x * 0.53 - btnExit.getSize().x * 0.5, s.y * 0.5 - btnExit.getSize().y * 0.5));
		btnExit.image.setTranslationZ(c.panels.zLayer + 1);
		btnExit.setParent(this);
		btnExit.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closePanel();
			}
		});
		children2.add(btnExit);
		
		TextNode topText = new TextNode(c, view, ChestType.GIFT_TITLE);
		topText.setParent(this);
		topText.setSize(new Vector2(s.x * 0.6, s.x * 0.12));
		topText.setPosition(new Vector2(0, s.y * 0.43));
		topText.setText("Free Prize");
		topText.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(topText);
		
		TextNode gifts = new TextNode(c, view, ChestType.GIFT_SUBTITLE);
		gifts.setParent(this);
		gifts.setSize(new Vector2(s.x * 0.7, s.x * 0.085));
		gifts.setPosition(new Vector2(0, s.y * 0.25));
		gifts.setText("Collect free Gifts!");
		gifts.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(gifts);
		
		
		// The two boosters sit at -spacing/2 and +spacing/2, centred on x = 0. With s.x = 960,
		// boostSize is 216, spacing is 259.2 and x is -129.6 and 129.6.
		double boostSize = s.x * 0.225, spacing = boostSize * 1.2;
		double boostStartX = -spacing * 0.5;
		
		for (int p=0;p<2;p++) {
			// p + 1 selects the images booster_1 and booster_2, the same numbering as the storage
			// keys booster1 and booster2 that claimGift raises.
			ImageNode boost = new ImageNode(c, "booster_" + (p + 1), view);
			boost.image.setScaleType(ImageView.ScaleType.FIT_XY);
			boost.setSize(new Vector2(boostSize, boostSize));
			boost.setPosition(new Vector2(boostStartX + p * spacing, 0));
			boost.image.setTranslationZ(c.panels.zLayer+1);
			boost.setParent(this);
			children2.add(boost);
			
			ImageNode itemCircle = new ImageNode(c, "green_circle", view);
			itemCircle.setSize(new Vector2(boostSize * 0.4, boostSize * 0.4));
			
			// Sets the badge's edges on two of the booster's edges, in one corner. For a 216-wide
			// booster the badge is 86.4 and sits at (64.8, -64.8) relative to it.
			itemCircle.setPosition(new Vector2(boost.getSize().x * 0.5 - itemCircle.getSize().y * 0.5, boost.getSize().y * -0.5 + itemCircle.getSize().y * 0.5));
			itemCircle.image.setTranslationZ(c.panels.zLayer+2);
			itemCircle.setParent(boost);
			children2.add(itemCircle);
			
			TextNode buyAmt = new TextNode(c, view, -1);
			buyAmt.setParent(itemCircle);
			buyAmt.setSize(new Vector2(itemCircle.getSize().x * 0.9, itemCircle.getSize().y * 0.9));
			buyAmt.setPosition(new Vector2(0, itemCircle.getSize().y * 0.05));
			buyAmt.setText("1");
			buyAmt.label.setTranslationZ(c.panels.zLayer+3);
			children2.add(buyAmt);
		}
		
		
		ImageNode btnAd = new ImageNode(c, "btn_blue", view);
		btnAd.image.setScaleType(ImageView.ScaleType.FIT_XY);
		btnAd.setSize(new Vector2(s.x * 0.155 * 3, s.x * 0.155));

		btnAd.setPosition(new Vector2(0, s.y * -0.46 + btnAd.getSize().y * 0.7));
		btnAd.image.setTranslationZ(c.panels.zLayer + 1);
		btnAd.setParent(this);
		btnAd.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				watchAd();
			}
		});
		children2.add(btnAd);
		
		TextNode freeText = new TextNode(c, view, ChestType.FREE_BUTTON);
		freeText.setParent(btnAd);
		freeText.setSize(new Vector2(btnAd.getSize().x * 0.6, btnAd.getSize().y * 0.85));
		freeText.setPosition(new Vector2(0, btnAd.getSize().y * 0.05));
		freeText.setText("Free");
		freeText.label.setTranslationZ(c.panels.zLayer+2);
		children2.add(freeText);
		
		ImageNode adIcon = new ImageNode(c, "ad", view);
		adIcon.setParent(btnAd);
		adIcon.setSize(new Vector2(btnAd.getSize().y * 0.5, btnAd.getSize().y * 0.5));
		adIcon.setPosition(new Vector2(btnAd.getSize().x * 0.4, btnAd.getSize().y * 0.05));
		adIcon.image.setTranslationZ(c.panels.zLayer+3);
		children2.add(adIcon);
		

	}
	

	/**
	 * Does nothing when game is null. The timestamp is seconds since the epoch, cast to int for
	 * putInt.
	 */
	private void claimGift() {
		if (game != null) {
			for (int i=1;i<=2;i++) {
				String boosterVar = "booster" + i;
				
				int count = game.storage.getInt(boosterVar);
				game.storage.putInt(boosterVar, count + 1);
			}
			
			long ts = System.currentTimeMillis()/1000;
			game.storage.putInt("lastGift1Watched", (int) ts);
			// Labels are refreshed after both counts are written so they show the new totals. The
			// panel then pops itself without going through closePanel.
			game.gameState.board.refreshBoosterLabels();
			game.panels.popPanel();
			
			game.audio.playSound(SoundEvent.REWARD);
		}
	}
	
	private void watchAd() {
		if (!isShown()) {
			return;
		}
		
		// Both checks return before the click sound, so taps made while no reward is ready or
		// while the panel is not shown stay silent.
		if (!game.gameState.isRewardReady()) {
			return;
		};
		game.audio.playSound(SoundEvent.CLICK);
		game.gameState.tryShowReward(new Runnable() {
			
			@Override
			public void run() {
				claimGift();
			}
		});
	}
	
	@Override
	public boolean isShown() {
		return active && super.isShown();
	}
	
	@Override
	public void closePanel() {
		if (!isShown()) {
			return;
		}
		game.audio.playSound(SoundEvent.CLICK);
		// From here on isShown is false until show runs again, so further exit taps return early.
		active = false;
		game.panels.popPanel();
	}
	
	@Override
	public void show() {
		super.show();
		
		active = true;
	}
	
}

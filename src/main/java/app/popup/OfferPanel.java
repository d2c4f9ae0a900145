/*
 * Builds the shop popup for the current offer pack out of scene nodes: background, exit button,
 * title, page counter, a green buy button with its price, a reset countdown, and a bonus row. The
 * bonus row holds a no-ads icon, a coin pile with its amount, and three stacked booster images
 * with a multiplier. refreshLabels reads all of these values from game.services.offers and from
 * OfferManager arrays indexed by the offer id. A tap on the buy button looks up the SKU for that
 * same id and starts a purchase through game.activity.billing.
 */
package app.popup;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import ads.ChestType;
import ads.GameContext;

import app.engine.OfferManager;
import app.wordgame.SoundEvent;

import com.ixvelin.framework.BillingManager;

import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

/**
 * Shop popup for the current daily offer pack. The texts are filled from game.services.offers on
 * show and on every update.
 */
public class OfferPanel extends BasePanel {



	/**
	 * Labels whose text refreshLabels rewrites.
	 */
	TextNode pageLabel, timeLabel, bonusLabel, multiplierLabel, priceLabel;
	
	ImageNode noAdsButton, pileButton;
	
	/**
	 * Holds the three booster ImageNodes in loop order. multiplierLabel reads index 1 for its x,
	 * so this list must be filled before that label is placed.
	 */
	ArrayList boosterIcons = new ArrayList();
	
	public OfferPanel(final GameContext c) {
		super(c);
		view = c.screen.getRootLayout();
		double w = Math.min(c.screen.getScreenSize().x * 0.9, c.screen.getScreenSize().y * 0.5);
		// Uses the same width rule as the gift popup but a height of 0.75: a width of 960 gives
		// 960 by 720.
		Vector2 s = new Vector2(w, w * 0.75);
		setSize(s);
		setPosition(new Vector2(0, c.screen.getScreenSize().y * 0.4 - getSize().y * 0.5));
		
			


		ImageNode back = new ImageNode(c, "purple_popup", view);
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
		
		TextNode topText = new TextNode(c, view, ChestType.SHOP_TITLE);
		topText.setParent(this);
		topText.setSize(new Vector2(s.x * 0.6, s.x * 0.1));
		topText.setPosition(new Vector2(0, s.y * 0.437));
		topText.setText("Shop");
		topText.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(topText);
		
		

		pageLabel = new TextNode(c, view, -1);
		pageLabel.setParent(this);
		pageLabel.setSize(new Vector2(s.x * 0.15, s.x * 0.07));
		pageLabel.setPosition(new Vector2(s.x * 0.35, s.y * -0.17));
		pageLabel.label.setTranslationZ(c.panels.zLayer+1);
		pageLabel.setMaxLines(1);
		children2.add(pageLabel);
		

		
		ImageNode buyButton = new ImageNode(c, "btn_green", view);
		buyButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
		buyButton.setSize(new Vector2(s.x * 0.15 * 2.5, s.x * 0.15));

		buyButton.setPosition(new Vector2(0, s.y * -0.45 + buyButton.getSize().y * 0.7));
		buyButton.image.setTranslationZ(c.panels.zLayer + 1);
		buyButton.setParent(this);
		buyButton.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buyCurrentPack();
			}
		});
		children2.add(buyButton);
		
		timeLabel = new TextNode(c, view, -1);
		timeLabel.setParent(this);
		timeLabel.setSize(new Vector2(s.x * 0.2, s.x * 0.05 ));
		// Places the countdown clear of the button on its positive-y side. With s = 960x720 the
		// button is 360x144 at y = -223.2, and the label, 48 high, lands at -223.2 + 72 + 28.8 =
		// -122.4.
		timeLabel.setPosition(new Vector2(0, buyButton.getPosition().y + buyButton.getSize().y * 0.5 + timeLabel.getSize().y * 0.6 ));
		timeLabel.label.setTranslationZ(c.panels.zLayer+1);
		timeLabel.setMaxLines(1);
		children2.add(timeLabel);
		
		
		priceLabel = new TextNode(c, view, -1);
		priceLabel.setParent(this);
		priceLabel.setSize(new Vector2(buyButton.getSize().x * 0.6, buyButton.getSize().y * 0.6 ));
		priceLabel.setPosition(new Vector2(buyButton.getPosition().x, buyButton.getPosition().y + buyButton.getSize().y * 0.05 ));
		// Placeholder text. refreshLabels overwrites it in show before the panel first becomes
		// visible.
		priceLabel.setText("9.9");
		priceLabel.label.setTranslationZ(c.panels.zLayer+2);
		children2.add(priceLabel);
		
		
		double bonusWidth = s.x * 0.2;
		double bonusHeight = s.y * 0.1;
		// Icons sit at bonusHeight and their captions at bonusY, half a bonusWidth lower. With s =
		// 960x720, bonusWidth 192 and bonusHeight 72 give bonusY = -24.
		double bonusY = bonusHeight - bonusWidth * 0.5;
		
		noAdsButton = new ImageNode(c, "no_ads", view);
		noAdsButton.setSize(new Vector2(bonusWidth*0.8, bonusWidth*0.8));
		noAdsButton.setPosition(new Vector2(s.x * -0.35 + noAdsButton.getSize().x * 0.5, bonusHeight + bonusWidth * 0.05 ));
		noAdsButton.image.setTranslationZ(c.panels.zLayer+1);
		noAdsButton.setParent(this);
		children2.add(noAdsButton);
		
		
		TextNode noAdsText = new TextNode(c, view, ChestType.REMOVE_ADS);
		noAdsText.setParent(this);
		noAdsText.setSize(new Vector2(bonusWidth*1.5, bonusWidth * 0.3));
		noAdsText.setPosition(new Vector2(noAdsButton.getPosition().x, bonusY ));
		noAdsText.setText("Remove Ads");
		noAdsText.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(noAdsText);
		

		pileButton = new ImageNode(c, "pile_3", view);
		pileButton.setSize(new Vector2(bonusWidth*1.1, bonusWidth*1.1));
		pileButton.setPosition(new Vector2(0, bonusHeight + bonusWidth * 0.13));
		pileButton.image.setTranslationZ(c.panels.zLayer+1);
		pileButton.setParent(this);
		children2.add(pileButton);
		

		bonusLabel = new TextNode(c, view, -1);
		bonusLabel.setParent(this);
		bonusLabel.setSize(new Vector2(bonusWidth*1.0, bonusWidth * 0.3));
		bonusLabel.setPosition(new Vector2(pileButton.getPosition().x, bonusY ));
		bonusLabel.setText("20000");
		bonusLabel.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(bonusLabel);
		
		for (int p=0;p<3;p++) {
			// p starts at 0 here, so the images are booster_0 to booster_2.
			ImageNode booster = new ImageNode(c, "booster_" + p, view);
			booster.image.setScaleType(ImageView.ScaleType.FIT_XY);
			booster.setSize(new Vector2(bonusWidth*0.8, bonusWidth*0.8));
			
			// Each icon is shifted by 0.4 of its width, so the three overlap. At width 153.6 they
			// sit at x 199.68, 261.12 and 322.56, and z falls from zLayer+4 to zLayer+2, which
			// puts the first icon on top.
			booster.setPosition(new Vector2(s.x * 0.4 - booster.getSize().x * 1.2 + booster.getSize().x * 0.4 * p, bonusHeight + bonusWidth * 0.13));
			booster.image.setTranslationZ(c.panels.zLayer+4 - p);
			booster.setParent(this);
			children2.add(booster);
			boosterIcons.add(booster);
		}
		
		multiplierLabel = new TextNode(c, view, -1);
		multiplierLabel.setParent(this);
		multiplierLabel.setSize(new Vector2(bonusWidth*1.0, bonusWidth * 0.3));
		multiplierLabel.setPosition(new Vector2(((ImageNode) boosterIcons.get(1)).getPosition().x, bonusY ));
		multiplierLabel.setText("X 20");
		multiplierLabel.label.setTranslationZ(c.panels.zLayer+1);
		children2.add(multiplierLabel);
		
		



	}

	private void buyCurrentPack() {
		if (!isShown()) {
			return;
		}
		
		game.audio.playSound(SoundEvent.CLICK);
		
		// The SKU table is read with the same offer id that refreshLabels uses, so the pack bought
		// matches the price shown. The id must be a valid index into offerPackSkus.
		String sku = BillingManager.offerPackSkus[game.services.offers.getOfferId()];
		
		game.activity.billing.purchaseProduct(sku);
	}
	
	private void refreshLabels() {
		// Called first so the getters below answer for the current day.
		game.services.offers.refreshDay();
		timeLabel.setText(game.services.offers.getTimeUntilReset());
		
		// The two ints are added before the string is joined, so 2 purchases out of 5 reads "3/5".
		// Putting a string first would give "21/5".
		pageLabel.setText(game.services.offers.getPurchaseCount() + 1 + "/" + game.services.offers.getMaxPurchases());
		
		int offer = game.services.offers.getOfferId();
		
		// offer must be in range for OFFER_PRICE_LABELS, OFFER_COINS and OFFER_BOOSTERS.
		priceLabel.setText(OfferManager.OFFER_PRICE_LABELS[offer]);
		bonusLabel.setText(Integer.toString(OfferManager.OFFER_COINS[offer]));
		multiplierLabel.setText("X " + OfferManager.OFFER_BOOSTERS[offer]);
		
	}
	
	@Override
	public void update(double dt) {
		// Runs on every update, so the countdown in timeLabel keeps ticking while the panel is
		// open.
		refreshLabels();
		super.update(dt);
		

	}
	
	@Override
	public void show() {
		// Refreshes before super.show makes the children visible, so the first drawn frame
		// already shows real values.
		refreshLabels();
		super.show();
	}
	
}

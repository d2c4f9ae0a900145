/*
 * Builds a square coin shop panel with four rows: three paid coin piles sent to the billing
 * manager by index, and a fourth free row that adds 200 coins to the HUD after a rewarded ad.
 * coinAmounts and coinPrices are indexed by row, and both addRow and buyCoinPack treat index 3 as
 * the reward row. The constructor lays out the background, exit button, title, rows and remove-ads
 * stripe once, adding every node to children2. Only the reward row's nodes also go into
 * readyItems.
 */
package app.popup;

import android.view.View;
import android.widget.ImageView;

import ads.ChestType;
import ads.GameContext;

import com.ixvelin.framework.BillingManager;

import app.wordgame.SoundEvent;

import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

public class SimplePopup extends BasePanel {

    /**
     * Row i shows coinAmounts[i] with the label coinPrices[i]; only entry 3 is granted in this
     * class, and the other amounts are display text while their purchase goes to billing.
     */
    public final static int coinAmounts[] = {2000, 6000, 15000, 200};
    public final static String coinPrices[] = {"1.9", "4.9", "9.9", "Free"};
    public SimplePopup(GameContext game) {
        super(game);
        this.view = game.screen.getContainer();

        // Same sizing rule as the booster shop but square: side = min(0.9 width, 0.5 height).
        double len = Math.min(game.screen.getSize().x*.9, game.screen.getSize().y*.5);
        Vector2 size = new Vector2(len, len);
        setSize(size);

        setPosition(new Vector2(0, game.screen.getSize().y*.4-getSize().y*.5));

        ImageNode bg = new ImageNode(game, "popup", view);
        bg.image.setScaleType(ImageView.ScaleType.FIT_XY);
        bg.setPosition(new Vector2(0,0));
        bg.setSize(getSize());
        bg.image.setZ(game.panels.zLayer);
        bg.setParent(this);
        children2.add(bg);

        ImageNode exitButton = new ImageNode(game, "btn_exit", view);
        exitButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        exitButton.setSize(new Vector2(size.x*.13, size.x*.13));
        exitButton.setPosition(new Vector2(size.x*.53-exitButton.getSize().x*.5,
                size.y*.5-exitButton.getSize().y*.5));
        exitButton.image.setTranslationZ(game.panels.zLayer+1);
        exitButton.setParent(this);
        exitButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();
            }
        });
        children2.add(exitButton);

        TextNode shopText = new TextNode(game, view, ChestType.SHOP);
        shopText.setParent(this);
        shopText.setSize(new Vector2(size.x*0.6, size.x*0.12));
        shopText.setPosition(new Vector2(0, size.y*0.43));
        shopText.setText("Shop");
        shopText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(shopText);



        // Four rows, matching the four entries of each array; index 3 must stay the reward row.
        for(int i=0; i<4; ++i) {
            addRow(i);
        }
        ImageNode adsStripe = new ImageNode(game, "pink_stripe", view);
        adsStripe.image.setScaleType(ImageView.ScaleType.FIT_XY);
        adsStripe.setSize(new Vector2(size.x*.9, size.x*.1));
        adsStripe.setPosition(new Vector2(0, size.y*-0.55));
        adsStripe.image.setTranslationZ(game.panels.zLayer+1);
        adsStripe.setParent(this);
        children2.add(adsStripe);

        TextNode adsText = new TextNode(game, view, ChestType.REMOVE_ADS_NOTE);
        adsText.setParent(adsStripe);
        adsText.setSize(new Vector2(adsStripe.getSize().x*0.85, adsStripe.getSize().y*0.75));
        adsText.setPosition(new Vector2(adsStripe.getSize().x*0.06, adsStripe.getSize().y*0.05));
        adsText.setText("any purchase remove Ads");
        adsText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(adsText);


        ImageNode noAdsIcon = new ImageNode(game, "no_ads", view);
        noAdsIcon.setSize(new Vector2(adsStripe.getSize().y*1.0, adsStripe.getSize().y*1.0));
        noAdsIcon.setPosition(new Vector2(adsStripe.getSize().x*-0.43, adsStripe.getSize().y*0.05));
        noAdsIcon.image.setTranslationZ(game.panels.zLayer+1);
        noAdsIcon.setParent(adsStripe);
        children2.add(noAdsIcon);

    }

    /**
     * Rows 0 to 2 start a store purchase by index. Row 3 asks for a rewarded ad and adds
     * coinAmounts[3], which is 200 coins, in a callback that checks game for null since it may run
     * later.
     */
    private void buyCoinPack(int index) {
        if (!isShown()) return;
        game.audio.playSound(SoundEvent.click);

        if (index != 3) {
            game.activity.billing.purchaseProduct(BillingManager.powerUpSkus[index]);
        }
        else {
            game.gameState.tryShowReward(new Runnable() {
                @Override
                public void run() {
                    if (game == null) return;
                    game.panels.hud.addCoins(coinAmounts[3]);
                    game.audio.playSound(SoundEvent.success);

                }
            });
        }
    }

    void addRow(int i) {
        Vector2 size = getSize();
        double len = size.x*0.2;
        double dy = len*.9;
        // Rows step down by dy = 0.9 len from a top of half the height minus 1.3 len; with a 960
        // side, len is 192 and rows 0 to 3 get y = 230.4, 57.6, -115.2 and -288.
        double y = size.y*.5-len*1.3-dy*i;

        ImageNode iconNode;
        if (i != 3) {
            // Rows 0 to 2 use pile_1 to pile_3; the reward row uses the single coin image.
            iconNode = new ImageNode(game, "pile_"+(i+1), view);
        }
        else {
            iconNode = new ImageNode(game, "coin", view);
        }
        iconNode.setSize(new Vector2(len, len));
        iconNode.setPosition(new Vector2(size.x*-.5+len*.8, y));
        iconNode.image.setTranslationZ(game.panels.zLayer+1);
        iconNode.setParent(this);
        children2.add(iconNode);
        // Only the reward row's nodes go into readyItems.
        if (i == 3) {
            readyItems.add(iconNode);
        }

        TextNode productText = new TextNode(game, view, -1);
        productText.setParent(this);
        productText.setSize(new Vector2(size.x*0.6, size.x*0.1));
        productText.setPosition(new Vector2(size.x*-0.075, y));
        productText.setText("x " + coinAmounts[i]);
        productText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(productText);
        if (i == 3) {
            readyItems.add(productText);
        }

        ImageNode button;
        // The reward button is blue and the paid ones are green, as in the booster shop.
        if (i != 3)
            button = new ImageNode(game, "btn_green", view);
        else
            button = new ImageNode(game, "btn_blue", view);
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setSize(new Vector2(len*1.5, len*.65));
        button.setPosition(new Vector2(size.x*0.26, y));
        button.image.setTranslationZ(game.panels.zLayer+1);
        button.setParent(this);
        button.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyCoinPack(i);
            }
        });
        children2.add(button);
        if (i == 3) {
            readyItems.add(button);
        }


        TextNode priceText = new TextNode(game, view, -1);
        priceText.setParent(this);
        priceText.setSize(new Vector2(button.getSize().x*0.7, button.getSize().y*0.7));
        priceText.setPosition(new Vector2(button.getPosition().x, button.getPosition().y+button.getSize().y*0.05));
        priceText.setText(coinPrices[i]);
        priceText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(priceText);
        if (i == 3) {
            readyItems.add(priceText);
        }

        //reward
        if (i == 3) {
            // The reward row switches its price label's textId to SHOP_FREE, narrows the label and
            // shifts it left by 13% of the button width to leave room for the ad icon, and shrinks
            // the coin icon to 0.6 len.
            priceText.textId = ChestType.SHOP_FREE;
            priceText.setMaxLines(1);
            priceText.setSize(new Vector2(button.getSize().x*0.6, button.getSize().y*0.7));
            iconNode.setSize(new Vector2(len*0.6, len*0.6));

            priceText.setPosition(new Vector2(button.getPosition().x-button.getSize().x*.13, button.getPosition().y+button.getSize().y*0.05));
            // The ad icon is parented to the button and placed from the button's size alone.
            ImageNode adsIcon = new ImageNode(game, "ad", view);
            adsIcon.setParent(button);
            adsIcon.setSize(new Vector2(button.getSize().y*0.5, button.getSize().y*0.5));
            adsIcon.setPosition(new Vector2(button.getSize().x*.3, button.getSize().y*0.05));
            adsIcon.image.setTranslationZ(game.panels.zLayer+3);
            children2.add(adsIcon);
            if (i == 3) {
                readyItems.add(adsIcon);
            }
        }
    }
}

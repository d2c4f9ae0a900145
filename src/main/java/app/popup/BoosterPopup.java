/*
 * Builds a booster shop panel sized from the screen and offers three ways to get boosters: one
 * booster for 300 HUD coins, one booster after a rewarded ad through tryShowReward, and three paid
 * packs handed to the billing manager by index. The constructor creates every node once and
 * registers it in children2. Later, show only swaps the two single-booster icon images to the
 * current boosterLevel, so setBoosterLevel must run before show for the icons and the stored
 * booster key to match. Coin and ad grants both add one to the storage counter named "booster"
 * plus the level and refresh the board's booster labels. show and closePanel pair hud.show with
 * hud.hideChildren around the base class calls.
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

public class BoosterPopup extends BasePanel {

    /**
     * These are the two single-booster icons whose image show swaps to boosterLevel. The
     * constructor fills both slots, and show dereferences each one without a check.
     */
    private ImageNode boosterIcons[] = new ImageNode[2];
    private int boosterLevel;

    /**
     * Index i of boosterAmounts and boosterPrices describes pack row i built by addItemRow, and
     * buyBoosterPack sends the same index to the billing SKU array; the price strings are only
     * shown as labels, never parsed.
     */
    public final static int boosterAmounts[] = {3, 8, 20};
    public final static String boosterPrices[] = {"1.9", "4.9", "9.9"};

    public BoosterPopup(GameContext game) {
        super(game);
        view = game.screen.getContainer();

        // The panel width is the smaller of 90% of screen width and 50% of screen height, and its
        // height is 1.1 times that; for a 1080x1920 screen, len = min(972, 960) = 960, giving a
        // 960x1056 panel.
        double len = Math.min(game.screen.getSize().x*.9, game.screen.getSize().y*.5);
        Vector2 size = new Vector2(len, len*1.1);
        setSize(size);

        // The vertical offset is 40% of the screen height less half the panel height: 768 - 528 =
        // 240 for the example above.
        setPosition(new Vector2(0, game.screen.getSize().y*.4-getSize().y*.5));

        ImageNode bg = new ImageNode(game, "boosters_popup", view);
        bg.image.setScaleType(ImageView.ScaleType.FIT_XY);
        bg.setPosition(new Vector2(0,0));
        bg.setSize(getSize());
        bg.image.setZ(game.panels.zLayer);
        bg.setParent(this);
        children2.add(bg);

        ImageNode exitButton = new ImageNode(game, "btn_exit", view);
        exitButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        exitButton.setSize(new Vector2(size.x*.13, size.x*.13));
        // The offsets are 53% of the panel width and 50% of its height, each less half the
        // button's own size.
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
        shopText.setPosition(new Vector2(0, size.y*0.45));
        shopText.setText("Shop");
        shopText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(shopText);

        // Row y for the ad-reward line; the coin line below uses 0.265 of the height and the pack
        // rows use -0.14.
        double y = size.y*0.065;

        // boosterLevel is still its default 0 here, so this loads booster_0 until show sets the
        // real image.
        ImageNode boosterIcon = new ImageNode(game, "booster_"+ boosterLevel, view);
        boosterIcon.image.setScaleType(ImageView.ScaleType.FIT_XY);
        boosterIcon.setSize(new Vector2(size.x*0.2, size.x*0.2));
        boosterIcon.setPosition(new Vector2(size.x*-0.26, y));
        boosterIcon.image.setTranslationZ(game.panels.zLayer+1);
        boosterIcon.setParent(this);
        children2.add(boosterIcon);
        // Slot 0 holds the ad-row icon so show can retarget its image; the coin-row icon goes in
        // slot 1.
        boosterIcons[0] = boosterIcon;
        // Only the ad-reward row's nodes are added to readyItems; the coin row and the pack rows
        // are not.
        readyItems.add(boosterIcon);

        TextNode productText = new TextNode(game, view, -1);
        productText.setParent(this);
        productText.setSize(new Vector2(size.x*0.4, size.x*0.08));
        productText.setPosition(new Vector2(size.x*-0.06, y));
        productText.setText("x 1");
        productText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(productText);
        readyItems.add(productText);

        ImageNode button = new ImageNode(game, "btn_blue", view);
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setSize(new Vector2(getSize().x*.3, getSize().x*.13));
        button.setPosition(new Vector2(size.x*0.2, y));
        button.image.setTranslationZ(game.panels.zLayer+1);
        button.setParent(this);
        // The ad button grants nothing at click time; the booster is added only inside the reward
        // callback.
        button.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grantBoosterAsync();
            }
        });
        children2.add(button);
        readyItems.add(button);

        TextNode freeText = new TextNode(game, view, ChestType.SHOP_FREE);
        freeText.setMaxLines(1);
        freeText.setParent(this);
        freeText.setSize(new Vector2(button.getSize().x*0.6, button.getSize().y*0.7));
        // The label is shifted left by 15% of the button width, leaving room for the ad icon
        // placed 30% of the width to the right.
        freeText.setPosition(new Vector2(button.getPosition().x-button.getSize().x*0.15, button.getPosition().y+button.getSize().y*0.05));
        freeText.setText("Free");
        freeText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(freeText);
        readyItems.add(freeText);
        ImageNode adsIcon = new ImageNode(game, "ad", view);
        // The ad icon is parented to the button and placed from the button's size only, while the
        // labels add the button's position.
        adsIcon.setParent(button);
        adsIcon.setSize(new Vector2(button.getSize().y*0.5, button.getSize().y*0.5));
        adsIcon.setPosition(new Vector2(button.getSize().x*.3, 0));
        adsIcon.image.setTranslationZ(game.panels.zLayer+3);
        children2.add(adsIcon);
        readyItems.add(adsIcon);

        y = size.y*.265;

        boosterIcon = new ImageNode(game, "booster_"+ boosterLevel, view);
        boosterIcon.image.setScaleType(ImageView.ScaleType.FIT_XY);
        boosterIcon.setSize(new Vector2(size.x*0.2, size.x*0.2));
        boosterIcon.setPosition(new Vector2(size.x*-0.26, y));
        boosterIcon.image.setTranslationZ(game.panels.zLayer +1);
        boosterIcon.setParent(this);
        children2.add(boosterIcon);
        boosterIcons[1] = boosterIcon;


        productText = new TextNode(game, view, -1);
        productText.setParent(this);
        productText.setSize(new Vector2(size.x*0.4, size.x*0.08));
        productText.setPosition(new Vector2(size.x*-0.06, y));
        productText.setText("x 1");
        productText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(productText);

        button = new ImageNode(game, "btn_green", view);
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setSize(new Vector2(getSize().x*.3, getSize().x*.13));
        button.setPosition(new Vector2(size.x*0.2, y));
        button.image.setTranslationZ(game.panels.zLayer+1);
        button.setParent(this);
        button.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyBooster();
            }
        });
        children2.add(button);

        TextNode priceText = new TextNode(game, view, -1);
        priceText.setParent(this);
        priceText.setSize(new Vector2(button.getSize().x*0.7, button.getSize().y*0.7));
        priceText.setPosition(new Vector2(button.getPosition().x-button.getSize().x*0.1, button.getPosition().y+button.getSize().y*0.05));
        // This text matches the 300-coin charge in buyBooster; changing one without the other
        // makes the label and the charge differ.
        priceText.setText("300");
        priceText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(priceText);


        ImageNode priceIcon = new ImageNode(game, "coin", view);
        priceIcon.image.setScaleType(ImageView.ScaleType.FIT_XY);
        priceIcon.setSize(new Vector2(button.getSize().y*0.6, button.getSize().y*0.6));
        priceIcon.setPosition(new Vector2(button.getSize().x*0.3, button.getSize().y*0.05));
        priceIcon.image.setTranslationZ(game.panels.zLayer+2);
        priceIcon.setParent(button);
        children2.add(priceIcon);

        // Three pack rows, one per entry of boosterAmounts and boosterPrices; a count above three
        // would read past those arrays.
        for(int i=0; i<3; ++i) {
            addItemRow(i);
        }

        ImageNode adsStripe = new ImageNode(game, "pink_stripe", view);
        adsStripe.image.setScaleType(ImageView.ScaleType.FIT_XY);
        adsStripe.setSize(new Vector2(size.x*.9, size.x*.1));
        // The stripe is placed at -0.55 of the panel height and spans 90% of its width.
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
     * Buys one booster of the current level for 300 HUD coins; clicks while the panel is not shown
     * are ignored.
     */
    private void buyBooster(){
        if (!isShown()) return;
        game.audio.playSound(SoundEvent.click);

        // not enough coins
        if (game.panels.hud.getCoins() < 300) {
            // With fewer than 300 coins nothing is charged. The panel manager gets pushes for this
            // panel, the coin shop and, when offers are available, the offer panel, then one pop.
            game.panels.pushPanel(PanelManager.PanelType.buyBoosterPanel);
            game.panels.pushPanel(PanelManager.PanelType.buyCoinsPanel);
            if (game.services.offers.isAvailable()) {
                game.panels.pushPanel(PanelManager.PanelType.offerPanel);
            }
            game.panels.popPanel();
            game.audio.playSound(SoundEvent.click);
        }
        else {
            // Example: with 450 coins the HUD drops to 150, and a stored count of 4 under key
            // booster2 at level 2 becomes 5.
            game.panels.hud.addCoins(-300);

            String name = "booster" + boosterLevel;
            int count = game.storage.getInt(name);
            game.storage.putInt(name, count+1);
            // Refreshing the board labels after the storage write lets the board show the new
            // count.
            game.gameState.board.refreshBoosterLabels();
            game.audio.playSound(SoundEvent.success);
        }

    }

    /**
     * Grants one booster once tryShowReward runs the callback; the callback reads boosterLevel
     * when it runs, so a level changed in between decides which counter grows.
     */
    private void grantBoosterAsync() {
        if (!isShown()) return;
        game.gameState.tryShowReward(new Runnable() {
            @Override
            public void run() {
                // The callback may run later, so it stops if game has become null by then.
                if (game == null) return;
                String name = "booster" + boosterLevel;
                int count = game.storage.getInt(name);
                game.storage.putInt(name, count+1);
                game.gameState.board.refreshBoosterLabels();
                game.audio.playSound(SoundEvent.success);
            }
        });

    }

    /**
     * Starts a store purchase for pack item and grants nothing here; any result is left to the
     * billing manager.
     */
    private void buyBoosterPack(int item) {
        if (!isShown()) return;

        game.audio.playSound(SoundEvent.click);

        // item is the pack row index 0 to 2 from addItemRow, used directly as the SKU array index.
        game.activity.billing.purchaseProduct(BillingManager.coinPackSkus[item]);
    }

    /**
     * No range check: the value feeds the image id booster_ plus value in show and the storage key
     * booster plus value in both grant paths.
     */
    public void setBoosterLevel(int value) {
        boosterLevel = value;
    }

    @Override
    public void closePanel() {
        // The HUD is hidden before the base close. This pairs with hud.show in show.
        game.panels.hud.hideChildren();
        super.closePanel();
    }

    @Override
    public void show() {
        // Both icons were built with booster_0; this loop points them at the current level each
        // time the panel is shown.
        for(ImageNode node : boosterIcons) {
            node.setImageId("booster_"+ boosterLevel);

        }
        // The HUD is shown before the base show, and closePanel hides its children again.
        game.panels.hud.show();
        super.show();
    }

    /**
     * This builds pack row i: an icon stack, a count label from boosterAmounts, and a buy button
     * priced from boosterPrices.
     */
    void addItemRow(int i) {
        Vector2 size = getSize();
        double w = size.x*0.28;

        double y = size.y*-0.14;
        // All pack rows share y at -0.14 of the height; x steps by w = 0.28 of the width, so rows
        // 0, 1 and 2 sit at -0.285, -0.005 and 0.275 of the width.
        double x = -w+w*i-size.x*0.005;


        // Each row stacks the images booster_0 to booster_2, each shifted by 45% of an icon width;
        // Z falls from zLayer+4 to zLayer+2 so the first icon draws on top.
        for(int j=0; j<3; ++j) {
            ImageNode icon = new ImageNode(game, "booster_"+(j), view);
            icon.image.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setSize(new Vector2(size.x*.13, size.x*.13));
            icon.setPosition(new Vector2(x-icon.getSize().x*0.45+icon.getSize().x*0.45*j, y));
            icon.image.setTranslationZ(game.panels.zLayer+4-j);
            icon.setParent(this);
            children2.add(icon);
        }

        TextNode productText = new TextNode(game, view, -1);
        productText.setParent(this);
        productText.setSize(new Vector2(size.x*0.4, size.x*0.08));
        productText.setPosition(new Vector2(x-size.x*.01, y-size.y*.09));
        productText.setText("x " + boosterAmounts[i]);
        productText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(productText);

        ImageNode button = new ImageNode(game, "btn_green", view);
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setSize(new Vector2(getSize().x*.21, getSize().x*.1));
        button.setPosition(new Vector2(x, y-size.y*.19));
        button.image.setTranslationZ(game.panels.zLayer+1);
        button.setParent(this);
        button.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures i, so each button buys its own row's pack.
                buyBoosterPack(i);
            }
        });
        children2.add(button);

        TextNode priceText = new TextNode(game, view, -1);
        priceText.setParent(this);
        priceText.setSize(new Vector2(button.getSize().x*0.7, button.getSize().y*0.7));
        priceText.setPosition(new Vector2(button.getPosition().x, button.getPosition().y+button.getSize().y*0.05));
        priceText.setText(boosterPrices[i]);
        priceText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(priceText);
    }
}

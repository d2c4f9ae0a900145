/*
 * Builds the settings popup as a set of image and text nodes parented to this panel, with every
 * size derived from one base length so the layout scales with the world size. The music and sound
 * buttons toggle audio through the game's audio object, and refreshToggles grays out whichever is
 * off. Other buttons open a web page, switch to the coin panel, or reveal a language selector
 * overlaid on the language button. Most click handlers check isShown first, so taps on a hidden
 * panel do nothing. show re-tints the toggles and reveals the selector each time the panel opens.
 */
package app.popup;

import static android.widget.ImageView.ScaleType.FIT_XY;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import ads.ChestType;
import ads.GameContext;
import ads.LanguagePanel;
import app.wordgame.SoundEvent;
import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

public class MainMenuScreen extends BasePanel {

    /**
     * Kept as fields so refreshToggles can change their tint after construction.
     */
    ImageNode musicButton;
    ImageNode soundButton;
    /**
     * Overlaid on the language button and never added to children2, so hideChildren and show set
     * its visibility themselves.
     */
    LanguagePanel languageSelector;


    public MainMenuScreen(GameContext game) {
        super(game);
        // Every node below is attached directly to the screen's root layout rather than to a
        // container of its own.
        view = game.screen.getRootLayout();

        // The base length is the smaller of 90% of world width and half of world height; for a
        // 1000 by 1600 world that is min(900, 800) = 800, giving a 600 by 880 panel.
        double minDim = Math.min(game.screen.getWorldSize().x * 0.9, game.screen.getWorldSize().y * 0.5);
        Vector2 pSize = new Vector2( minDim * 0.75, minDim * 1.1);
        this.setSize(pSize);

        // f is 4/3 of minDim times 0.9, which is 960 in the example; the button sizes further down
        // repeat this same product inline.
        double f = minDim * (4 / 3d) * 0.9;

        // popup bg
        ImageNode bg = new ImageNode(game, "popup", view);
        bg.image.setScaleType(FIT_XY);
        bg.setPosition(new Vector2(0,0));
        bg.setSize(this.getSize());
        // The background sits on the base z layer. Other nodes use zLayer + 1 to + 3 so they draw
        // above it, with labels over buttons at + 2.
        bg.image.setZ(game.panels.zLayer);
        bg.setParent(this);
        children2.add(bg);

        // exit btn
        ImageNode exitnode = new ImageNode(game,"btn_exit", view);
        exitnode.image.setScaleType(FIT_XY);
        exitnode.setSize(new Vector2(f * .1,f * .1));
        // Puts the exit button near the top right corner: with a 600 by 880 panel and a 96 unit
        // button, x = 318 - 48 = 270 and y = 440 - 48 = 392.
        exitnode.setPosition(new Vector2( pSize.x * 0.53 - exitnode.getSize().x * 0.5, 0.5 * pSize.y - exitnode.getSize().y * 0.5));
        exitnode.image.setTranslationZ(game.panels.zLayer + 1);
        exitnode.setParent(this);
        exitnode.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                   closePanel();
            }
        });
        children2.add(exitnode);

        // SETTINGS title
        TextNode settings = new TextNode(game, view, ChestType.SETTINGS);
        settings.setParent(this);
        settings.setSize(new Vector2(pSize.x * 0.6, pSize.x * 0.12));
        settings.setPosition(new Vector2(0,pSize.y * 0.43));
        settings.setText("Settings");
        settings.label.setTranslationZ(game.panels.zLayer + 1);
        children2.add(settings);



        // btn Music
        double yT = pSize.y * 0.25;
        double yP = pSize.y * 0.015;

        musicButton = new ImageNode(game,"btn_music", view);
        musicButton.image.setScaleType(FIT_XY);
        double musicSize = minDim * 4 / 3d * 0.9 * 0.15;
        musicButton.setSize(new Vector2(musicSize,musicSize));
        musicButton.setPosition(new Vector2(pSize.x * -0.15, yT));
        musicButton.image.setTranslationZ(game.panels.zLayer + 1);
        musicButton.setParent(this);
        musicButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                   clickMusic(MainMenuScreen.this);
            }
        });
        children2.add(musicButton);

        // btn Sound
        soundButton = new ImageNode(game,"btn_sound", view);
        soundButton.image.setScaleType(FIT_XY);
        musicSize = minDim * 4 / 3d * 0.9 * 0.15;
        soundButton.setSize(new Vector2(musicSize,musicSize));
        soundButton.setPosition(new Vector2(pSize.x * 0.15, yT));
        soundButton.image.setTranslationZ(game.panels.zLayer + 1);
        soundButton.setParent(this);
        soundButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                   clickSound(MainMenuScreen.this);
            }
        });
        children2.add(soundButton);

        // btn PRIVACY POLICY
        double y = yT - (soundButton.getSize().y + yP);
        ImageNode priButton = new ImageNode(game,"btn_blue", view);
        priButton.image.setScaleType(FIT_XY);
        // Wide buttons are three times this height, which is 124.8 by 374.4 in the example.
        double buttonHeight = minDim * 4 / 3d * 0.9 * 0.13;
        priButton.setSize(new Vector2(buttonHeight * 3,buttonHeight));
        priButton.setPosition(new Vector2(0, y));
        priButton.image.setTranslationZ(game.panels.zLayer + 1);
        priButton.setParent(this);
        priButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                   clickPrivacy(MainMenuScreen.this);
            }
        });
        children2.add(priButton);

        // PRIVACY POLICY title
        y = y - (priButton.getSize().y + yP);
        TextNode privacyText = new TextNode(game, view, ChestType.PRIVACY_POLICY);
        privacyText.setParent(this);
        privacyText.setSize(new Vector2(priButton.getSize().x * 0.8, priButton.getSize().y * 0.6));
        privacyText.setPosition(new Vector2(priButton.getPosition().x, priButton.getPosition().y + priButton.getSize().y * 0.05));
        privacyText.setText("Privacy Policy");
        privacyText.label.setTranslationZ(game.panels.zLayer + 2);
        children2.add(privacyText);



        // Remove Ads button
        ImageNode buyAdsButton = new ImageNode(game,"btn_blue", view);
        buyAdsButton.image.setScaleType(FIT_XY);
        buyAdsButton.setSize(new Vector2(buttonHeight * 3,buttonHeight));
        buyAdsButton.setPosition(new Vector2(0, y));
        buyAdsButton.image.setTranslationZ(game.panels.zLayer + 1);
        buyAdsButton.setParent(this);
        buyAdsButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                // Ignores taps while the menu is not shown. The click sound plays before the panel
                // switch.
                if (!isShown()) return;
                game.audio.playSound(SoundEvent.CLICK);
                game.panels.pushPanel(PanelManager.PanelType.buyCoinsPanel);
                game.panels.popPanel();
            }
        });
        children2.add(buyAdsButton);

        // Remove Ads title
        y = y - (buyAdsButton.getSize().y + yP);
        TextNode buyAdsTitle = new TextNode(game, view, ChestType.SETTINGS_REMOVE_ADS);
        // Parented to the remove-ads button, so its position is an offset within that button. The
        // no-ads icon is placed on the button's left side the same way.
        buyAdsTitle.setParent(buyAdsButton);
        buyAdsTitle.setSize(new Vector2(buyAdsButton.getSize().x * 0.6, buyAdsButton.getSize().y * 0.4));
        buyAdsTitle.setPosition(new Vector2(buyAdsButton.getSize().x * 0.1, buyAdsButton.getSize().y * 0.05));
        buyAdsTitle.setText("Remove Ads");
        buyAdsTitle.label.setTranslationZ(game.panels.zLayer + 2);
        children2.add(buyAdsTitle);


        // no ads icon
        ImageNode noAdsIcon = new ImageNode(game, "no_ads", view);
        noAdsIcon.setSize(new Vector2(buyAdsButton.getSize().y * 0.7, buyAdsButton.getSize().y * 0.7));
        noAdsIcon.setPosition(new Vector2(buyAdsButton.getSize().x * -0.33 , buyAdsButton.getSize().y * 0.05));
        noAdsIcon.image.setTranslationZ(game.panels.zLayer + 2);
        noAdsIcon.setParent(buyAdsButton);
        children2.add(noAdsIcon);





        // btn LANGUAGE
        y = y - (yP * 4);
        ImageNode langButton = new ImageNode(game,"btn_blue", view);
        langButton.image.setScaleType(FIT_XY);
        langButton.setSize(new Vector2(buttonHeight * 3,buttonHeight));
        langButton.setPosition(new Vector2(0, y));
        langButton.image.setTranslationZ(game.panels.zLayer + 1);
        langButton.setParent(this);
        langButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View arg0) {
                // Reveals the selector with no isShown check and no click sound, unlike the other
                // buttons.
                languageSelector.show();
            }
        });

        children2.add(langButton);

        // button text
        TextNode langText = new TextNode(game, view, -1);
        langText.setParent(langButton);
        langText.setSize(new Vector2(langButton.getSize().x * 0.6, langButton.getSize().y * 0.4));
        langText.setPosition(new Vector2(0, langButton.getSize().y * 0.7));
        langText.setText("language");
        langText.label.setTranslationZ(game.panels.zLayer + 2);
        children2.add(langText);

        // language selector
        languageSelector = new LanguagePanel(game, view);
        languageSelector.setParent(langButton);
        // Takes the language button's exact size at offset 0, so the selector covers the button
        // and sits at zLayer + 3, above its label.
        languageSelector.setSize(new Vector2(langButton.getSize().x , langButton.getSize().y));
        languageSelector.setPosition(new Vector2(0 , 0));
        languageSelector.layout.setTranslationZ(game.panels.zLayer + 3);
        // The selector starts hidden and refreshed. show makes it visible each time the panel
        // opens.
        languageSelector.buildSpinner();
        languageSelector.hide();
    }


    // BUTTON EVENTS ===============================================================================

    static void clickMusic(MainMenuScreen panel) { panel.toggleMusic(); }

    static void clickPrivacy(MainMenuScreen panel) {
        panel.openPrivacyPolicy();
    }

    static void clickSound(MainMenuScreen panel) { panel.toggleSound(); }




    // METHODS =====================================================================================

    private void toggleMusic() {
        // The state is toggled before refreshToggles runs, so the tint reflects the new value.
        if (!isShown()) return;
        game.audio.toggleMusic();
        game.audio.playSound(SoundEvent.CLICK);
        refreshToggles();
    }



    private void openPrivacyPolicy() {
        if (!isShown()) return;
        game.audio.playSound(SoundEvent.CLICK);
        try {
            Uri webpage = Uri.parse("https://policy.example/pp");
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            webpage);
            // resolveActivity returns null when no installed app can view the link, so
            // startActivity runs only when a handler exists. Any other exception is logged under
            // the "game" tag.
            if (intent.resolveActivity( game.activity.getPackageManager()) != null) {
                game.activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("game", e.getMessage());
        }
    }




    private void toggleSound() {
        if (!isShown()) return;
        game.audio.toggleSound();
        game.audio.playSound(SoundEvent.CLICK);
        refreshToggles();
    }



    @Override
    public void hideChildren() {
        // The selector is not in children2, so it is hidden here in addition to the base call.
        super.hideChildren();
        languageSelector.hide();
    }


    @Override
    public void show() {
        // Runs in this order: the base show first, then the toggle tints, then the language
        // selector is made visible.
        super.show();
        refreshToggles();
        languageSelector.show();
    }



    /**
     * States can change in game. Need to refresh on window opened.
     */
    public void refreshToggles() {
        // A multiply filter with gray 123 scales each color channel to about 123/255, roughly 48%,
        // which darkens a button whose audio is off. clearColorFilter restores the plain image
        // when the audio is on.
        if (!game.audio.isMusicOff() )  musicButton.image.clearColorFilter();
        else musicButton.image.setColorFilter( android.graphics.Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);

        if (!game.audio.isSoundOff()) soundButton.image.clearColorFilter();
        else soundButton.image.setColorFilter( android.graphics.Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
    }



}

/*
 * Robolectric tests that drive a running GameRun through its popups and shops, then check the
 * storage keys those panels change, such as coins, boosterN and noads. Each test sets the shared
 * game and ctx fields through start or play. It reaches a panel either by clicking an ImageNode's
 * view or by pushing and popping the panel type, and reads private fields by reflection. Every
 * click advances game time so animations and callbacks finish before the asserts. tearDown puts
 * back the static switches for billing approval and language, because statics outlive one test and
 * would change the next.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Spinner;

import ads.ChestType;
import ads.GameContext;
import ads.LanguagePanel;
import app.engine.OfferManager;
import app.popup.PanelManager.PanelType;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixvelin.framework.GameRun;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import scene.ImageNode;

/** Jobs 6-12, 17 and 19: the shops, offer, gift, chests, wheel, settings, purchases and update popup. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Set by start, or replaced directly in the update test; tearDown stops whichever instance is
     * current.
     */
    private GameRun game;
    private GameContext ctx;

    private void start(int levelsWon) {
        game = GameRun.start(levelsWon);
        ctx = game.activity.context;
    }

    /** A returning player presses Play; wheelTime is when the wheel last showed, in seconds. */
    private void play(int levelsWon, long wheelTime) throws Exception {
        // The value goes into the application's "game" preferences before start, so the activity
        // reads it when it launches. The (int) cast keeps only the low 32 bits of the seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
                .putInt("showWheelPanelTime", (int) wheelTime).commit();
        start(levelsWon);
        ((ImageNode) field(ctx.gameState.panel, "mainButton")).image.performClick();
        // Waits at most 100 steps of 0.2 s, which is 20 game seconds, and returns quietly if the
        // board never becomes ready; later asserts in the caller then fail.
        for (int i = 0; i < 100 && !ctx.gameState.board.ready; i++) {
            game.run(0.2);
        }
    }

    private void playWithAds() throws Exception {
        // The current time counts as a wheel that was just shown. wheelFromLevel5AddsOnePrize
        // passes 0 to get the wheel, so passing now here keeps it from covering the board.
        play(5, System.currentTimeMillis() / 1000);
        adReady();
    }

    /** Rewarded ads load once a level's grid is applied, from 4 won levels. */
    private void adReady() {
        // Uses the same 20-game-second limit, but the assert below turns a missing ad into a test
        // failure instead of a silent return.
        for (int i = 0; i < 100 && !ctx.gameState.isRewardReady(); i++) {
            game.run(0.2);
        }
        assertTrue(ctx.gameState.isRewardReady());
    }

    @After
    public void tearDown() {
        BillingClient.approvePurchases = false;
        LanguagePanel.languageCode = "en";
        // game stays null if a test fails before calling start.
        if (game != null) {
            game.stop();
        }
    }

    private int get(String key) {
        return ctx.storage.getInt(key);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, so inherited
        // fields throw NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The nodes of the given list whose image is id, in order. */
    private static List<ImageNode> nodes(List list, String id) {
        // The list is raw because the panels hold mixed node types. Non-ImageNode entries are
        // skipped, and board order is kept so that index n picks the nth button that uses the same
        // image.
        List<ImageNode> found = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof ImageNode && id.equals(((ImageNode) o).imageId)) {
                found.add((ImageNode) o);
            }
        }
        return found;
    }

    private void click(List list, String id) {
        click(list, id, 0);
    }

    private void click(List list, String id, int n) {
        // Throws IndexOutOfBoundsException when fewer than n+1 nodes use the image. The half
        // second lets the click's result settle.
        nodes(list, id).get(n).image.performClick();
        game.run(0.5);
    }

    private List widgets() throws Exception {
        return (List) field(ctx.gameState.board, "widgets");
    }

    private BasePanel show(PanelType type) {
        // A push followed straight away by a pop is how these tests open a panel. After 0.3 s of
        // game time the panel manager's top panel is returned.
        ctx.panels.pushPanel(type);
        ctx.panels.popPanel();
        game.run(0.3);
        return ctx.panels.topPanel;
    }

    @Test
    public void boosterShopSellsForCoinsAndForAnAd() throws Exception {
        playWithAds();
        // Seeds 500 coins. Dropping to 200 after the green button shows the coin price is 300 per
        // booster.
        ctx.storage.putInt("booster0", 0);
        ctx.storage.putInt("coins", 500);
        click(widgets(), "spin_btn");
        BasePanel shop = ctx.panels.topPanel;
        assertEquals(PanelType.buyBoosterPanel, shop.type);
        click(shop.children2, "btn_green");
        assertEquals(200, get("coins"));
        assertEquals(1, get("booster0"));
        // The blue row is paid with a rewarded ad, so playWithAds must have loaded one first.
        // Coins stay at 200.
        click(shop.children2, "btn_blue");
        assertEquals(2, get("booster0"));
        click(shop.children2, "btn_exit");
        assertNull(ctx.panels.topPanel);
    }

    @Test
    public void boosterPurchaseBranchesOnCoins() {
        start(0);
        // 299 is one coin short of the 300 price, so green opens the offer panel and nothing is
        // spent.
        ctx.storage.putInt("coins", 299);
        ctx.storage.putInt("booster1", 0);
        BasePanel shop = show(PanelType.buyBoosterPanel);
        click(shop.children2, "btn_green");
        assertEquals(PanelType.offerPanel, ctx.panels.topPanel.type);
        assertEquals(299, get("coins"));
        assertEquals(0, get("booster1"));
        // Closing the offer falls through to the coin shop, and closing that returns to the same
        // booster shop instance.
        click(ctx.panels.topPanel.children2, "btn_exit");
        assertEquals(PanelType.buyCoinsPanel, ctx.panels.topPanel.type);
        click(ctx.panels.topPanel.children2, "btn_exit");
        assertEquals(shop, ctx.panels.topPanel);

        // refreshDay runs before offerCount is set, because a new day zeroes the count. With 2
        // offers used up, green skips the offer and opens the coin shop.
        ctx.services.offers.refreshDay();
        ctx.storage.putInt("offerCount", 2);
        click(shop.children2, "btn_green");
        assertEquals(PanelType.buyCoinsPanel, ctx.panels.topPanel.type);
    }

    @Test
    public void coinCounterOpensTheCoinShopWhoseFreeRowGives200() throws Exception {
        playWithAds();
        int coins = get("coins");
        show(PanelType.buyBoosterPanel);
        // coins_back is the HUD's coin counter. It opens the coin shop on top of the booster shop.
        click(ctx.panels.hud.children2, "coins_back");
        BasePanel shop = ctx.panels.topPanel;
        assertEquals(PanelType.buyCoinsPanel, shop.type);
        click(shop.children2, "btn_blue");
        assertEquals(coins + 200, get("coins"));
    }

    @Test
    public void offerPanelSellsTheDailyPackThroughBilling() {
        start(0);
        // With approvePurchases set, the billing client approves purchases, so the green button
        // grants the pack.
        BillingClient.approvePurchases = true;
        int coins = get("coins");
        int booster = get("booster2");
        OfferPanel offer = (OfferPanel) show(PanelType.offerPanel);
        assertEquals("1/2", offer.pageLabel.label.getText().toString());
        assertEquals(OfferManager.OFFER_PRICE_LABELS[0], offer.priceLabel.label.getText().toString());
        // The offer countdown is shown as HH:MM:SS.
        assertTrue(offer.timeLabel.label.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        click(offer.children2, "btn_green");
        assertEquals(coins + OfferManager.OFFER_COINS[0], get("coins"));
        assertEquals(booster + OfferManager.OFFER_BOOSTERS[0], get("booster2"));
        // Buying the daily pack also sets noads to 1. The page label and price then move to the
        // second and last offer.
        assertEquals(1, get("noads"));
        assertEquals("2/2", offer.pageLabel.label.getText().toString());
        assertEquals(OfferManager.OFFER_PRICE_LABELS[1], offer.priceLabel.label.getText().toString());
    }

    @Test
    public void offerDayResetsAndPagesStopAtTheLast() {
        start(0);
        OfferManager offers = ctx.services.offers;
        // offerDay 1 stands for a stale day, so refreshDay resets the purchase count from 2 to 0
        // and offer 0 becomes available again.
        ctx.storage.putInt("offerDay", 1);
        ctx.storage.putInt("offerCount", 2);
        offers.refreshDay();
        assertEquals(0, offers.getPurchaseCount());
        assertTrue(offers.isAvailable());
        assertEquals(0, offers.getOfferId());
        offers.recordPurchase();
        offers.recordPurchase();
        // After two purchases the offer id stops at 1, the last page, and no offer remains
        // available.
        assertEquals(1, offers.getOfferId());
        assertFalse(offers.isAvailable());
    }

    @Test
    public void giftGivesTwoBoostersAfterAnAd() throws Exception {
        playWithAds();
        // Gives the gift box 2.5 s to appear on the board after the level starts.
        game.run(2.5);
        int b1 = get("booster1");
        int b2 = get("booster2");
        ImageNode gift = nodes(widgets(), "gift_box").get(0);
        assertTrue(gift.visible);
        click(widgets(), "gift_box");
        BasePanel panel = ctx.panels.topPanel;
        assertEquals(PanelType.giftPrizePanel, panel.type);
        click(panel.children2, "btn_blue");
        assertEquals(b1 + 1, get("booster1"));
        assertEquals(b2 + 1, get("booster2"));
        assertNull(ctx.panels.topPanel);
        // The ad reward adds one each to booster1 and booster2, closes the panel and hides the
        // gift box.
        assertFalse(gift.visible);
    }

    @Test
    public void chestsOnLevel5GiveThePrizesAndAnAdGivesThreeMorePicks() throws Exception {
        // Four won levels make this level 5, which opens the chest panel in place of the board.
        play(4, System.currentTimeMillis() / 1000);
        ChestPopup chests = (ChestPopup) ctx.panels.topPanel;
        assertEquals(PanelType.chestPanel, chests.type);
        adReady();
        int coins = get("coins");
        int sum = 0;
        // Sums the prizes before any pick, because opening a chest removes its prize from the
        // list.
        for (Object prize : chests.prizes) {
            sum += (Integer) prize;
        }
        List<ImageNode> slots = nodes(chests.children2, "ui_square");
        // Four slots are clicked but only three open. All prizes are paid out and the list
        // empties, so the fourth click has no effect.
        for (int i = 0; i < 4; i++) {
            slots.get(i).image.performClick();
        }
        game.run(0.3);
        assertEquals(coins + sum, get("coins"));
        assertTrue(chests.prizes.isEmpty());
        int opened = 0;
        for (ChestPopup.ChestSlot slot : (List<ChestPopup.ChestSlot>) field(chests, "slots")) {
            opened += slot.value > 0 ? 1 : 0;
        }
        assertEquals(3, opened);

        // Watching the ad resets picksLeft to 3 and refills three prizes.
        click(chests.children2, "btn_blue");
        assertEquals(3, field(chests, "picksLeft"));
        assertEquals(3, chests.prizes.size());
    }

    @Test
    public void wheelFromLevel5AddsOnePrize() throws Exception {
        // A wheel time of 0 counts as long ago, so the wheel opens at level 5.
        play(5, 0);
        WheelPanel wheel = (WheelPanel) ctx.panels.topPanel;
        assertEquals(PanelType.wheelPanel, wheel.type);
        int coins = get("coins");
        click(wheel.children2, "btn_green");
        // 3.5 s lets the spin stop and pay out. The gain must match one entry of
        // WheelPanel.prizes, and the spin label shows it as "+won".
        game.run(3.5);
        int won = get("coins") - coins;
        boolean isPrize = false;
        for (int prize : WheelPanel.prizes) {
            isPrize |= prize == won;
        }
        assertTrue("won " + won, isPrize);
        assertEquals("+" + won, wheel.spinLabel.label.getText().toString());
        click(wheel.children2, "btn_exit");
        assertNull(ctx.panels.topPanel);
    }

    @Test
    public void settingsToggleAndPersistAudioLinkPrivacyAndChangeLanguage() throws Exception {
        start(0);
        click(widgets(), "settings_btn");
        MainMenuScreen settings = (MainMenuScreen) ctx.panels.topPanel;
        assertEquals(PanelType.settingsPanel, settings.type);
        // The audio toggles store 1 in the "game" preferences when switched off, and a second
        // music click writes 0 back.
        click(settings.children2, "btn_music");
        click(settings.children2, "btn_sound");
        SharedPreferences prefs = game.activity.getSharedPreferences("game", 0);
        assertEquals(1, prefs.getInt("musicOff", 0));
        assertEquals(1, prefs.getInt("soundOff", 0));
        click(settings.children2, "btn_music");
        assertEquals(0, prefs.getInt("musicOff", 0));

        Spinner spinner = (Spinner) settings.languageSelector.layout.getChildAt(0);
        // Choosing the "iw" entry updates both the static LanguagePanel.languageCode and the
        // stored languageCode. tearDown restores "en".
        spinner.setSelection(ChestType.languageCodes.indexOf("iw"));
        game.run(0.5);
        assertEquals("iw", LanguagePanel.languageCode);
        assertEquals("iw", prefs.getString("languageCode", ""));

        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/pp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser activity for the privacy intent so it resolves in Robolectric's
        // package manager, then checks that the first blue button starts an activity with that
        // URI.
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(privacy, browser);
        click(settings.children2, "btn_blue", 0);
        assertEquals(privacy.getData(), shadowOf(game.activity).getNextStartedActivity().getData());

        // The second blue button opens the coin shop.
        click(settings.children2, "btn_blue", 1);
        assertEquals(PanelType.buyCoinsPanel, ctx.panels.topPanel.type);
    }

    @Test
    public void purchaseAnswersFailedUnpaidAndGrantsAndConsumesWhenApproved() {
        start(0);
        int booster = get("booster0");
        BasePanel boosterShop = show(PanelType.buyBoosterPanel);
        // Without approval, the billing client answers with a failure. A toast starting with
        // "Purchase Failed" appears and neither boosters nor noads change.
        click(boosterShop.children2, "btn_green", 2); // the pack row of BillingManager.coinPackSkus[1]
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase Failed"));
        assertEquals(booster, get("booster0"));
        assertEquals(0, get("noads"));

        BillingClient.approvePurchases = true;
        click(boosterShop.children2, "btn_green", 2);
        // Once approved, the same row adds BoosterPopup.boosterAmounts[1] to booster0 and sets
        // noads.
        assertEquals(booster + BoosterPopup.boosterAmounts[1], get("booster0"));
        assertEquals(1, get("noads"));
        int coins = get("coins");
        click(show(PanelType.buyCoinsPanel).children2, "btn_green", 2); // BillingManager.powerUpSkus[2]
        assertEquals(coins + SimplePopup.coinAmounts[2], get("coins"));

        List owned = new ArrayList();
        // Approved purchases are consumed, so querying in-app purchases afterwards returns an
        // empty list. The 0.1 s run gives the async callback time to arrive.
        BillingClient.newBuilder(game.activity).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, list) -> owned.addAll(list));
        game.run(0.1);
        assertTrue(owned.isEmpty());
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdatePopup() {
        // the server serves this version: no popup
        start(0);
        // In one second the version check completes and, with equal versions, no UpdatePopup
        // appears.
        game.run(1);
        assertFalse(game.activity.context.panels.topPanel instanceof UpdatePopup);
        // The first game is stopped here because tearDown only stops the last one assigned to
        // game.
        game.stop();
        // it serves a newer one: the popup opens, and Update opens the app's store page
        game = new GameRun();
        // The server version is raised before launch so the very first check sees a newer version.
        game.server.version = 2;
        game.launch(0);
        // Polls for up to 50 steps of 0.1 s for the popup to appear.
        for (int i = 0; i < 50 && !(game.activity.context.panels.topPanel instanceof UpdatePopup); i++) {
            game.run(0.1);
        }
        BasePanel update = game.activity.context.panels.topPanel;
        assertTrue(update instanceof UpdatePopup);
        // The green button starts an activity whose URI is the store page for the app's package
        // id.
        click(update.children2, "btn_green");
        Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.wordsearch", store.getData().toString());
    }
}

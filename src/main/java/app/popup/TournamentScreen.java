/*
 * Shows the tournament popup after a level. Stars drop in, a level score counts up, and then the
 * player's leaderboard row counts from its previous tournament score to the new one and slides up
 * past the entries it overtook. show adds the pending score to the tournament service, swaps in
 * the service's fresh state and queues onSettle. update runs onSettle once the service stops
 * submitting or after three seconds, and shows a spinner overlay until then. update then drives
 * each phase from countdown timers in turn: starDelay fires animateStars, starsTime and bonusTimer
 * run the level counter, settleTimer and shakeTimer run the row count-up, and swapDelay and
 * swapTimer run the rank swap. layoutRanks finds the player's old and new ranks, places one slot
 * node per rank 0..999 around the player's row and fills the podium, and pooled UserRow objects
 * are bound to slots as they scroll into view.
 */
package app.popup;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ads.GameContext;
import ads.ChestType;

import app.engine.TournamentManager.TournamentEntry;
import app.engine.TournamentManager.TournamentState;
import app.engine.PlayerProfile;
import app.engine.TimeUtils;

import app.wordgame.SoundEvent;
import app.wordgame.ColorRes;

import scene.ImageNode;
import scene.TextNode;
import scene.RelativeNode;
import scene.SceneNode;
import scene.Vector2;

import graphics.ImageLoader;

import com.ixvelin.framework.GameServerClient;

/**
 * Every child node is built in the constructor, and only the loading overlay is added later in
 * onInit; per-round values are reset in show and advanced frame by frame in update.
 */
public class TournamentScreen extends BasePanel{

    /**
     * Latest tournament snapshot; show replaces it after adding the pending score, and update
     * reads its endStamp each frame for the countdown.
     */
    private TournamentState state;
    /**
     * Tournament score before this round; show sets it from lastSavedScore, and layoutRanks uses
     * it to find the player's starting rank.
     */
    private int oldScore;
    /**
     * Tournament score after this round, read from the state's score in show; the player's row
     * counts up to it.
     */
    private int newScore;

    public TournamentScreen(GameContext game) {

        super(game);
        state = game.services.tournament.getTournamentState();
        this.view = game.screen.getRootLayout();


        // Popup width is the smaller of 90% of screen width and 50% of screen height. Example: a
        // 1000 by 2000 screen gives min(900, 1000) = 900.
        double size3 = Math.min(game.screen.getSize().x * 0.9,game.screen.getSize().y * 0.5);

        // Height is 1.233 times width, so the 900 wide example popup is about 1110 tall; every
        // child below is sized and placed as fractions of this size.
        Vector2 size2 = new Vector2(size3, 1.233 * size3);

        setSize(size2);

        setPosition(new Vector2(0, game.screen.getSize().y*0.49 - getSize().y*0.5));



        ImageNode popUp = new ImageNode(game,"tour_popup",view);
        popUp.image.setScaleType(ImageView.ScaleType.FIT_XY);

        popUp.setPosition(new Vector2(0,0));
        popUp.setSize(getSize());
        // The background sits at the base panel layer; the other children use zLayer plus 1 to 4
        // so they draw above it, and the loading overlay goes to zLayer plus 10.
        popUp.image.setZ(game.panels.zLayer);
        popUp.setParent(this);
        children2.add(popUp);


        TextNode text1 = new TextNode(game,view, ChestType.TITLE);
        text1.setParent(this);
        text1.setSize(new Vector2(size2.x * 0.6, size2.x * 0.1));
        text1.setPosition(new Vector2(0, size2.y * 0.46));
        text1.setText("Level Won");
        text1.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(text1);


        // Three star slots in a row, each with a back image and a front image that stays hidden
        // until animateStars drops it in.
        for (int i = 0; i < 3; i++) {

            double size = size2.x * 0.15;

            double offset = size * 0.2;

            ImageNode star0 = new ImageNode(game,"star_back",view);
            star0.image.setTranslationZ(game.panels.zLayer + 1);
            star0.setSize(new Vector2(size, size));

            // Slots are spaced one star width plus a 20% gap apart around x 0. With the 900 wide
            // popup, size is 135 and offset 27, giving x of -162, 0 and 162.
            star0.setPosition(new Vector2((-size-offset) + (size * i) + (offset * i), size2.y * 0.35));
            star0.setParent(this);
            children2.add(star0);
            starBacks.add(star0);

            ImageNode star = new ImageNode(game,"star_front",view);
            star.image.setTranslationZ(game.panels.zLayer + 1);
            star.setSize(new Vector2(size*0.9, size*0.9));

            // The front star shares its back's centre at 90% of its size; starFronts keeps
            // left-to-right order, which animateStars uses as the star number.
            star.setPosition(star0.getPosition());
            star.setParent(this);
            star.setVisible(false);
            children2.add(star);

            starFronts.add(star);

        }

        // Level score counter; update counts it from 0 up to targetScore after the stars land, and
        // animateStars replaces the placeholder with 0.
        scoreText = new TextNode(game,view,-1);
        scoreText.setParent(this);
        scoreText.setSize(new Vector2(size2.x * 0.6, size2.x * 0.07));
        scoreText.setPosition(new Vector2(0, size2.y * 0.27));
        scoreText.setText("123456");
        scoreText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(scoreText);

        scoreText.label.setTextColor(game.activity.getResources().getColor(ColorRes.colorText));
        scoreText.setShadowVisible(false);

        ImageNode longBar = new ImageNode(game, "pink_bar", view);
        longBar.image.setScaleType(ImageView.ScaleType.FIT_XY);

        longBar.setPosition(new Vector2(0, size2.y * 0.21));
        longBar.setSize(new Vector2(size2.x * 0.4, size2.x * 0.08));
        longBar.image.setTranslationZ(game.panels.zLayer + 1);
        longBar.setParent(this);
        children2.add(longBar);

        TextNode text2 = new TextNode(game,view, ChestType.TOURNAMENT);
        text2.setParent(longBar);
        text2.setSize(new Vector2(longBar.getSize().x * 0.9, longBar.getSize().y * 0.9));
        text2.setPosition(new Vector2(0, longBar.getSize().y * 0.05));
        text2.setText("Tournament");
        text2.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(text2);

        // Tournament countdown; update overwrites the placeholder text every frame.
        timeText = new TextNode(game,view,-1);
        timeText.setParent(this);
        timeText.setSize(new Vector2(size2.x * 0.35, size2.x * 0.045));
        timeText.setPosition(new Vector2(size2.x * 0.3, size2.y * 0.17));
        timeText.setText("5D 20H 30M");
        timeText.label.setTranslationZ(game.panels.zLayer+1);
        children2.add(timeText);

        timeText.label.setTextColor(game.activity.getResources().getColor(ColorRes.colorText));
        timeText.setShadowVisible(false);


        // Podium for the top three, 65% of the popup width; its circles, avatars and names are its
        // children, so their positions are relative to it.
        Vector2 podiumSize = new Vector2(size2.x * 0.65, size2.x * 0.10);

        ImageNode podium = new ImageNode(game,"podium",view);
        podium.image.setScaleType(ImageView.ScaleType.FIT_XY);
        podium.setPosition(new Vector2(0, size2.y * 0.05));
        podium.setSize(podiumSize);
        podium.image.setTranslationZ(game.panels.zLayer + 1);
        podium.setParent(this);
        children2.add(podium);

        ImageNode circle0 = new ImageNode(game,"pink_circle",view);
        circle0.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // First place goes in the centre and highest, at 41% of the podium height; second is on
        // the left and third on the right, each lower down.
        circle0.setPosition(new Vector2(0, podium.getSize().y * 0.41));
        circle0.setSize(new Vector2(podiumSize.y * 0.4, podiumSize.y * 0.4));
        circle0.image.setTranslationZ(game.panels.zLayer + 3);
        circle0.setParent(podium);
        children2.add(circle0);

        TextNode circleText = new TextNode(game,view,-1);
        circleText.setParent(circle0);
        circleText.setSize(new Vector2(circle0.getSize().x * 0.9, circle0.getSize().y * 0.9));
        circleText.setPosition(new Vector2(circle0.getSize().x * -0.01, circle0.getSize().y * 0));
        circleText.setText("1");
        circleText.label.setTranslationZ(game.panels.zLayer+4);
        circleText.setShadowVisible(false);

        children2.add(circleText);


        ImageNode circle1 = new ImageNode(game,"pink_circle",view);
        circle1.image.setScaleType(ImageView.ScaleType.FIT_XY);
        circle1.setPosition(new Vector2(-podium.getSize().x * 0.32, podium.getSize().y * 0.14));
        circle1.setSize(new Vector2(podiumSize.y * 0.4, podiumSize.y * 0.4));
        circle1.image.setTranslationZ(game.panels.zLayer + 3);
        circle1.setParent(podium);
        children2.add(circle1);

        TextNode circleText2 = new TextNode(game,view,-1);
        circleText2.setParent(circle1);
        circleText2.setSize(new Vector2(circle1.getSize().x * 0.9, circle1.getSize().y * 0.9));
        circleText2.setPosition(new Vector2(circle1.getSize().x * 0.005, circle1.getSize().y * 0));
        circleText2.setText("2");
        circleText2.label.setTranslationZ(game.panels.zLayer+4);
        circleText2.setShadowVisible(false);
        children2.add(circleText2);


        ImageNode circle2 = new ImageNode(game,"pink_circle",view);
        circle2.image.setScaleType(ImageView.ScaleType.FIT_XY);
        circle2.setPosition(new Vector2(podium.getSize().x *0.32, podium.getSize().y * 0.05));
        circle2.setSize(new Vector2(podiumSize.y * 0.4, podiumSize.y * 0.4));
        circle2.image.setTranslationZ(game.panels.zLayer + 3);
        circle2.setParent(podium);
        children2.add(circle2);

        TextNode circleText3 = new TextNode(game,view,-1);
        circleText3.setParent(circle2);
        circleText3.setSize(new Vector2(circle2.getSize().x * 0.9, circle2.getSize().y * 0.9));
        circleText3.setPosition(new Vector2(circle2.getSize().x * -0.0, circle2.getSize().y * 0));
        circleText3.setText("3");
        circleText3.label.setTranslationZ(game.panels.zLayer+4);
        circleText3.setShadowVisible(false);
        children2.add(circleText3);



        // Each podium avatar keeps its own ImageLoader. avatarDrawables, podiumAvatars and
        // podiumNames are filled in the same order, centre, left, right, so one index i in
        // fillTopRows refers to the same podium place in all three lists.
        ImageLoader imageLoader = game.assets.loadImage("avatars");
        ImageView image = new ImageView(game.activity);
        image.setImageDrawable(imageLoader);
        ImageNode avatar0 = new ImageNode(game, view, image);
        avatarDrawables.add(imageLoader);
        podiumAvatars.add(avatar0);
        avatar0.image.setScaleType(ImageView.ScaleType.FIT_XY);

        avatar0.setSize(new Vector2(size2.x * 0.117, size2.x * 0.117));
        // Raised by half its own height above the step offset, so the avatar stands on its step
        // instead of being centred on it.
        avatar0.setPosition(new Vector2(0, podium.getSize().y * 0.45 + avatar0.getSize().y*0.5));

        avatar0.image.setTranslationZ(game.panels.zLayer+1);
        avatar0.setParent(podium);
        children2.add(avatar0);

        TextNode text3 = new TextNode(game,view,-1);
        text3.setParent(podium);
        text3.setSize(new Vector2(podiumSize.x * 0.27, podiumSize.y * 0.36));
        text3.setPosition(new Vector2(0, podiumSize.y * 0.0));
        text3.setText("Happy Bunny1");
        text3.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(text3);
        text3.setShadowVisible(false);
        podiumNames.add(text3);


        ImageLoader imageLoader2 = game.assets.loadImage("avatars");
        ImageView image2 = new ImageView(game.activity);
        image2.setImageDrawable(imageLoader2);
        ImageNode avatar1 = new ImageNode(game,view,image2);
        avatarDrawables.add(imageLoader2);
        podiumAvatars.add(avatar1);
        avatar1.image.setScaleType(ImageView.ScaleType.FIT_XY);

        avatar1.setSize(new Vector2(size2.x * 0.117, size2.x * 0.117));
        avatar1.setPosition(new Vector2(-podium.getSize().x * 0.32, podium.getSize().y * 0.19 + avatar1.getSize().y*0.5));
        avatar1.image.setTranslationZ(game.panels.zLayer+1);
        avatar1.setParent(podium);
        children2.add(avatar1);

        TextNode text4 = new TextNode(game,view,-1);
        text4.setParent(podium);
        text4.setSize(new Vector2(podiumSize.x * 0.27, podiumSize.y * 0.36));
        text4.setPosition(new Vector2(avatar1.getPosition().x, podiumSize.y * -0.25));
        text4.setText("Happy Bunny2");
        text4.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(text4);
        text4.setShadowVisible(false);
        podiumNames.add(text4);



        ImageLoader imageLoader3 = game.assets.loadImage("avatars");
        ImageView image3 = new ImageView(game.activity);
        image3.setImageDrawable(imageLoader3);
        ImageNode avatar2 = new ImageNode(game,view,image3);
        avatarDrawables.add(imageLoader3);
        podiumAvatars.add(avatar2);
        avatar2.image.setScaleType(ImageView.ScaleType.FIT_XY);

        avatar2.setSize(new Vector2(size2.x * 0.117, size2.x * 0.117));
        avatar2.setPosition(new Vector2(podium.getSize().x * 0.32, podium.getSize().y * 0.09 + avatar2.getSize().y*0.5));
        avatar2.image.setTranslationZ(game.panels.zLayer+1);
        avatar2.setParent(podium);
        children2.add(avatar2);

        TextNode text5 = new TextNode(game,view,-1);
        text5.setParent(podium);
        text5.setSize(new Vector2(podiumSize.x * 0.27, podiumSize.y * 0.36));
        text5.setPosition(new Vector2(avatar2.getPosition().x, podiumSize.y * -0.3));
        text5.setText("Happy Bunny3");
        text5.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(text5);
        text5.setShadowVisible(false);
        podiumNames.add(text5);
        

        // Offline indicator; update shows it only while this panel is on top, open, and the
        // tournament service reports offline.
        wifiIcon = new ImageNode(game,"no_wifi",view);
        wifiIcon.setPosition(new Vector2(size2.x * -0.38, size2.y*0.15));
        wifiIcon.setSize(new Vector2(size2.x * 0.07, size2.x * 0.07));
        wifiIcon.image.setTranslationZ(game.panels.zLayer+1);
        wifiIcon.setParent(this);
        children2.add(wifiIcon);



        //panel

        panel = new RelativeNode(game,view);
        // Container for the leaderboard rows, about a third of the popup tall; rowPosition places
        // rows relative to its anchor.
        panel.setSize(new Vector2(size2.x, size2.y * 0.345));

        panel.setPosition(new Vector2(size2.x * -0.005, size2.y * -0.165));
        panel.setParent(this);
        panel.layout.setTranslationZ(game.panels.zLayer+1);
        children2.add(panel);

        // Rounded background for the rows, 85% of the popup width and as tall as the panel; it
        // uses the base layer so rows draw over it.
        RelativeNode panel2 = new RelativeNode(game,view);
        panel2.setSize(new Vector2(size2.x * 0.85, panel.getSize().y));
        panel2.setPosition(new Vector2(0, 0));
        panel2.setParent(panel);
        panel2.layout.setTranslationZ(game.panels.zLayer);
        children2.add(panel2);

        // Corner radius: the panel height as a fraction of screen height, scaled by the safe-area
        // height, then a tenth of that. onInit repeats this formula so the loading overlay gets
        // the same corners.
        int radius = (int)(panel.getSize().y / game.screen.getSize().y * game.screen.getSafeSize().y * 0.1f);

        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setCornerRadius(radius);
        rectShape.setColor(game.activity.getResources().getColor(ColorRes.colorPanel));
        panel2.layout.setBackground(rectShape);

        // Each leaderboard row is 82.6% of the popup width and one eighth of that tall, so about
        // four rows fit the panel height.
        Vector2 rowSize = new Vector2(size2.x * 0.826, size2.x * 0.826 / 8);

        // The player's own row; it is never pooled, is built with isMine true, and is the row the
        // count-up and the swap animate.
        myRow = new UserRow(rowSize, panel.layout, true);
        myRow.setParent(panel);

        // Edit icon placed in the player's row layout, right of centre and tilted 25 degrees.
        ImageNode editButton = new ImageNode(game,"edit" , myRow.root);
        editButton.setPosition(new Vector2(myRow.getSize().x * 0.25, myRow.getSize().y * 0.025));
        editButton.setSize(new Vector2(myRow.getSize().y * 0.6, myRow.getSize().y * 0.6));
        editButton.image.setTranslationZ(game.panels.zLayer + 2);
        editButton.setParent(myRow);
        editButton.setRotation(25);

        // Adding the icon to the row's child list makes UserRow.setVisible show and hide it along
        // with the row.
        UserRow.getRows(myRow).add(editButton);

        // Tapping the player's row background goes to onEditClick, which ignores taps during the
        // swap or while a submission is pending.
        UserRow.getNameRow(myRow).image.setOnClickListener(
                (view) -> onEditClick(game,view)
        );


        // One slot node per rank 0 to 999. layoutRanks places each slot at its rank's row
        // position, and the swap moves slots and uses them as keys in rowBySlot.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new SceneNode();
            slots[i].setSize(rowSize);
        }


        // Continue button; its click runs goNext, which closes the popup and starts the next
        // level.
        ImageNode continueButton = new ImageNode(game,"btn_green", view);
        continueButton.image.setScaleType(ImageView.ScaleType.FIT_XY);

        continueButton.setSize(new Vector2(size2.x * 0.145 * 3, size2.x * 0.145));
        continueButton.setPosition(new Vector2(0, size2.y * -0.49 + continueButton.getSize().y * 0.7));
        continueButton.image.setTranslationZ(game.panels.zLayer + 1);
        continueButton.setParent(this);
        continueButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });
        children2.add(continueButton);

        TextNode continueText = new TextNode(game,view, ChestType.NEXT);
        continueText.setParent(this);
        continueText.setSize(new Vector2(continueButton.getSize().x * 0.6, continueButton.getSize().y * 0.6));
        continueText.setPosition(new Vector2(continueButton.getPosition().x, continueButton.getPosition().y + (continueButton.getSize().y * 0.05)));
        continueText.setText("Next");
        continueText.label.setTranslationZ(game.panels.zLayer+2);
        children2.add(continueText);

        // Pre-builds ten hidden pooled rows; freeRow adds more only when all of them are visible
        // at once.
        for (int i = 0; i < 10; i++) {
            userRows.add(newRow());
        }

        for (UserRow row : (ArrayList<UserRow>) userRows) {
            row.setVisible(false);
        }

    }







    /**
     * Back and front star images in left-to-right order, and userRows as the pool of rows for
     * other players.
     */
    private ArrayList starBacks = new ArrayList();
    private ArrayList starFronts = new ArrayList();
    private ArrayList userRows = new ArrayList();

    private SceneNode[] slots = new SceneNode[1000];
    /**
     * Slot node to the pooled UserRow drawn at it; when a slot scrolls out of the window its row
     * is hidden and its entry removed.
     */
    private HashMap rowBySlot = new HashMap();

    /**
     * Leaderboard entries keyed by rank, replaced from the state in show; layoutRanks moves some
     * of them one rank down to make room for the player.
     */
    private HashMap entries = new HashMap();

    private ArrayList podiumAvatars = new ArrayList();
    private ArrayList avatarDrawables = new ArrayList();
    private ArrayList podiumNames = new ArrayList();

    private TextNode scoreText;
    private TextNode timeText;

    private UserRow myRow;
    private ImageNode wifiIcon;
    private RelativeNode panel;
    /**
     * Loading cover built in onInit and shown by update while pendingAction waits; it is null
     * until onInit runs, which update checks.
     */
    private RelativeNode progressOverlay;

    /**
     * Deferred call to onSettle, set by show. While non-null, update keeps the overlay up, the row
     * count-up is held back, and edit taps are ignored.
     */
    private Runnable pendingAction = null;

    /**
     * Set by show and cleared by goNext; isShown requires it, so edit taps stop once Next is
     * pressed.
     */
    private boolean active;

    /**
     * Pooled rows use panel.layout itself as their root and take the player's row size.
     */
    private UserRow newRow() {
        UserRow newRow = new UserRow(myRow.getSize(), panel.layout, false);
        newRow.setParent(panel);
        return newRow;
    }

    /**
     * Returns the first hidden pooled row, so a row is free as soon as it is hidden; when all are
     * visible the pool grows by one.
     */
    private UserRow freeRow() {
        for (UserRow userRow : (ArrayList<UserRow>) userRows) {
            if (!userRow.visible) {
                return userRow;
            }
        }
        UserRow newRow = newRow();
        userRows.add(newRow);
        return newRow;
    }




    // Position of a row slot inside the panel, counted from the top.
    private Vector2 rowPosition(int rank) {
        Vector2 size = myRow.getSize();
        // Index 0 is centred half a row below the panel's top and each further index is one row
        // lower. Example: panel height 100 and row height 25 give y offsets 37.5, 12.5 and -12.5
        // for indices 0, 1, 2; negative or large indices fall outside the panel.
        Vector2 size2 = new Vector2(0, panel.getSize().y * 0.5 - size.y * 0.5 - size.y * rank);
        Vector2 anchor = panel.getAnchorPosition();
        return new Vector2(anchor.x + size2.x, anchor.y + size2.y);
    }

    /**
     * Player's zero-based rank before and after this round; layoutRanks recomputes both, and
     * startSwap skips the swap when they are equal.
     */
    private int maxRank = 999;
    private int minRank = 900;


    /**
     * End value of the level counter; show overwrites this default with pendingLevel.
     */
    private int targetScore = 5000;



    private void startCountUp() {
        // Points the player's row counts through; nothing counts when the score did not rise.
        int diff = newScore - oldScore;
        if (diff <= 0) {
            return;
        };
        // The count-up takes 0.3 s per point, so a gain of 4 lasts 1.2 s; update counts shakeTimer
        // down from that span.
        shakeTimer = shakeSpan = diff * shakeStep;
    }

    /**
     * swapTimer runs down over swapSpan while the ranks scroll, and swapDelay holds the swap back
     * after startSwap.
     */
    private double swapTimer = 0;
    private double swapSpan = 2;
    private double swapDelay = 0;

    private void startSwap() {
        if (maxRank == minRank) {
            return;
        };
        // Long scrolls get two seconds: rowsBetween 6 gives a 2 s swap, rowsBetween 0 gives 1 s.
        swapSpan = (rowsBetween > 4) ? 2.0: 1.0;
        swapTimer = swapSpan;
        swapDelay = 1.4;
    }

    /**
     * Seconds between star drops; also the extra pause after the level counter before the row
     * count-up.
     */
    private double stepTime = 0.5;

    /**
     * Seconds until the stars start; show sets 0.5 and update fires animateStars when it crosses
     * zero.
     */
    private double starDelay = 0;


    /**
     * bonusTimer counts the level counter down over bonusSpan, and starsTime is the time left
     * before the counter may start.
     */
    private double bonusTimer = 0;
    private double bonusSpan = 1.5;
    private double starsTime = 0;


    /**
     * shakeTimer and shakeSpan time the row count-up, settleTimer holds it until the stars and
     * counter are done, and tickTimer spaces the score pulses.
     */
    private double shakeTimer = 0;
    private double shakeStep = 0.3f;
    private double shakeSpan = 0;
    private double settleTimer = 0;
    private double tickTimer = 0;




    /**
     * Stars below starCount drop in one after another, every stepTime. starsTime becomes their
     * total delay, and settleTimer the time until the level count-up.
     */
    private void animateStars(int starCount) {
        Vector2 safeSize = game.screen.getSafeSize();
        starsTime = 0.0;
        scoreText.setText("0");

        int index = 0;
        while (index < starFronts.size()) {
            int nextIndex = index + 1;
            ImageNode imageNode = (ImageNode) starFronts.get(index);
            // Each front is refreshed and hidden; skipLayout stays true while its view animation
            // runs, and onStarFinished clears it again.
            imageNode.update(0.1);
            imageNode.skipLayout = true;
            imageNode.setVisible(false);
            // Only the first starCount stars animate; the rest stay hidden.
            if (starCount > index) {
                imageNode.image.setScaleX(3.0f);
                imageNode.image.setScaleY(3.0f);
                // The star starts three times larger and shifted by a tenth of the safe-area
                // height from its resting translation, then animates back to scale 1 at its
                // original spot over 300 ms.
                float original = imageNode.image.getTranslationY();
                float down = original - ((float)safeSize.y * 0.1f);
                imageNode.image.setTranslationY(down);

                // Each star waits index times stepTime, so 0, 500 and 1000 ms, and becomes visible
                // when its own animation starts; nextIndex gives the end action the star's 1-based
                // number.
                imageNode.image.animate().setStartDelay(index * ((int)(stepTime * 1000))).scaleY(1.0f).scaleX(1.0f).translationY(original).withStartAction(() -> {
                    showStar(imageNode);
                }).withEndAction(() -> {
                    onStarFinished(imageNode,nextIndex);
                }).setDuration(300).start();
                starsTime += stepTime;
            }
            index = nextIndex;
        }
        starsTime -= 0.05;

        bonusTimer = bonusSpan;
        // With three stars, settleTimer is 1.45 + 1.5 + 0.5 = 3.45 s, so the row count-up waits
        // for the 1.5 s level counter and one stepTime of pause.
        settleTimer = starsTime + bonusTimer + stepTime;
    }

    /**
     * Fills the podium from a list ordered by place: index 0 centre, 1 left, 2 right. Items past
     * the third are ignored, and places with no item are hidden.
     */
    private void fillTopRows(ArrayList entryList) {
        for (int i = 0; i < 3; i++) {
            if (entryList.size() <= i) {
                ((ImageNode) podiumAvatars.get(i)).setVisible(false);
                ((TextNode) podiumNames.get(i)).setVisible(false);

            } else {
                ((ImageNode) podiumAvatars.get(i)).setVisible(true);
                ((TextNode) podiumNames.get(i)).setVisible(true);
                ((ImageLoader) avatarDrawables.get(i)).load("z_avatar_"+ PlayerProfile.wrapAvatarIndex(((TournamentEntry) entryList.get(i)).avatar)+".png",false);
                ((TextNode) podiumNames.get(i)).setText(((TournamentEntry) entryList.get(i)).name);
                ((ImageNode) podiumAvatars.get(i)).image.setVisibility(View.INVISIBLE);
                ((ImageNode) podiumAvatars.get(i)).image.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the player's row to its starting look for each show: highlighted background, no
     * running animations, scale 1 and no vertical offset, so offsets from an earlier swap do not
     * build up.
     */
    private void resetMyRow() {
        myRow.highlightRow();

        myRow.root.clearAnimation();
        myRow.root.setScaleX(1.0f);
        myRow.root.setScaleY(1.0f);
        myRow.root.setTranslationY(0);
        UserRow.getScoreLabel(myRow).label.clearAnimation();
        UserRow.getScoreLabel(myRow).label.setScaleY(1.0f);

        // Shows oldScore, which show sets beforehand, with the current profile name, avatar and
        // flag.
        myRow.setScore(oldScore);

        myRow.setName(game.profile.getPlayerName());
        myRow.setAvatar(game.profile.getAvatarId());
        myRow.setFlag(game.profile.getCountryCode());

        for (ImageNode imageNode : (ArrayList<ImageNode>)starFronts) {
            imageNode.setVisible(false);
        }

        // Negative timers stop any count-up or swap left from the previous show until onSettle
        // starts new ones.
        shakeTimer = -1;
        swapTimer = -1;

        scoreText.setText("0");
    }


    private int topPad;
    private int visibleRows;
    private int rowsBetween;

    /**
     * Finds the player's old and new ranks from entries, opens a gap at the old rank, fills the
     * podium and places the first five rows around the player's row. show calls it with the
     * previous entries, and onSettle calls it again with the fresh ones.
     */
    private void layoutRanks() {

        // maxRank ends one past the highest rank of any entry scoring more than oldScore, which
        // is the player's zero-based rank before this round. minRank does the same for
        // newScore. Example: scores 50, 40, 30, 20, 10 at ranks 0..4 with oldScore 25 give
        // maxRank 3. With newScore 45, minRank is 1.
        maxRank = 0;
        minRank = 0;
        for (TournamentEntry entry: ((Collection<TournamentEntry>) entries.values())) {
            if (entry.score <= oldScore) {
                maxRank = Math.min(maxRank, entry.rank);
            }
            if (entry.score > oldScore) {
                maxRank = Math.max(maxRank, entry.rank + 1);
            }
            if (entry.score <= newScore) {
                minRank = Math.min(minRank, entry.rank);
            }
            if (entry.score > newScore) {
                minRank = Math.max(minRank, entry.rank + 1);
            }
        }
        // Shift the entries at or below the player's rank down by one place.
        if (entries.containsKey(maxRank)) {
            // Walks from the highest rank down, so each entry moves into a key that is already
            // free; ascending order would overwrite the next entry before it moved. Afterwards key
            // maxRank is empty for the player.
            for (int i = 1001; i >= maxRank; i--) {
                if (entries.containsKey(i)) {
                    TournamentEntry entry = (TournamentEntry) entries.get(i);
                    entry.rank = i + 1;
                    entries.put(entry.rank,entry);
                    entries.remove(i);
                }
            }
        }
        // Podium in place order, with the player inserted where their old rank falls. Example:
        // entries at ranks 0, 2, 3 after the shift with maxRank 1 give entry 0, the player, then
        // entry 2.
        ArrayList podium = new ArrayList();
        boolean added = false;
        for (int i = 0; i < 3 && i < entries.size(); i++) {
            TournamentEntry entry = (TournamentEntry) entries.get(i);
            if ((entry == null || entry.rank >= maxRank) && added == false) {
                TournamentEntry me = new TournamentEntry();
                me.name = game.profile.getPlayerName();
                me.avatar = game.profile.getAvatarId();
                podium.add(me);
                added = true;
            }
            if (entry != null) {
                podium.add(entry);
            }
        }
        // When the first three places did not reach the player, as with fewer than three entries,
        // the player is appended.
        if (podium.size() < 3 && added == false) {
            TournamentEntry me = new TournamentEntry();
            me.name = game.profile.getPlayerName();
            me.avatar = game.profile.getAvatarId();
            podium.add(me);
        }
        fillTopRows(podium);
        // Clamps both ranks to 0..999 and keeps the new rank from being worse than the old one.
        if (minRank < 0) {
            minRank = 0;
        }
        if (maxRank > 999) {
            maxRank = 999;
        }
        if (minRank > maxRank) {
            minRank = maxRank;
        }
        // topPad is the row index the player's row ends on after the swap: 1 when an entry stays
        // above the new rank, 0 when the player reaches first place.
        topPad = minRank > 0 ? 1 : 0;
        // visibleRows is how many rows show above the player's row before the swap: 2, or fewer
        // when the old rank is 0 or 1 and fewer ranks exist above.
        visibleRows = maxRank > 1 ? 2 : maxRank;
        // Three rows go above when the rank is at the 999 cap or the player ranks after every
        // entry.
        if (maxRank == 999 || (maxRank == entries.size() && entries.size() > 0)) {
            visibleRows = 3;
        }
        // If the player moves fewer places than the rows shown above, topPad grows so the window
        // still fills. rowsBetween is the number of rows the list scrolls during the swap, and it
        // sets swapSpan.
        if ((maxRank - minRank) < (visibleRows - topPad)) {
            topPad = visibleRows - (maxRank - minRank);
        }
        // Example: maxRank 10, minRank 3, visibleRows 2 and topPad 1 give rowsBetween 7 - 1 = 6.
        // With maxRank and minRank both 3, topPad becomes 2 and rowsBetween 0.
        rowsBetween = (maxRank - minRank) - (visibleRows - topPad);
        for (UserRow userRow : (ArrayList<UserRow>) userRows) {
            userRow.setVisible(false);
        }
        // Pooled rows are hidden and unmapped before the new layout places them.
        rowBySlot.clear();
        for (int i = 0; i < slots.length; i++) {
            // Slot i sits (i - maxRank) rows from the player's row at index visibleRows. Example:
            // maxRank 10, visibleRows 2: slot 8 is row 0, slot 10 row 2, slot 12 row 4; distant
            // ranks lie outside the panel.
            slots[i].setPosition(rowPosition((i - maxRank) + visibleRows));
        }
        for (int i = 0; i < 5; i++) {
            // Five rows, starting visibleRows ranks above the player; ranks with no entry,
            // negative ones included, stay empty.
            int rank = (maxRank - visibleRows) + i;

            if (rank <= 999 && (i == visibleRows || entries.containsKey(rank))) {
                UserRow row = null;
                // The player's row takes index visibleRows at rank maxRank; the others come from
                // the pool and are bound to their entry.
                if (i == visibleRows) {
                    row = myRow;
                } else {
                    row = freeRow();
                    rowBySlot.put(slots[rank], row);
                    row.bind((TournamentEntry) entries.get(rank));
                }
                row.setPosition(slots[rank].getPosition());
                // setRank shows rank plus one, so zero-based rank 10 reads 11.
                row.setRank(rank);
                row.setVisible(true);
            }
        }
        // Window for the swap: from two rows above row 0 to two rows below row 5; rows whose
        // animated y leaves it go back to the pool.
        topY = rowPosition(0).y + myRow.getSize().y * 2.0;
        bottomY = rowPosition(5).y - myRow.getSize().y * 2.0;
    }


    double topY;
    double bottomY;

    private boolean hasPending;
    private int pendingScore;
    private int pendingLevel;

    /**
     * Start action of a star animation; it does nothing when another panel is on top, so a late
     * callback leaves the star hidden.
     */
    private void showStar(ImageNode star) {
        if (game.panels.topPanel != this)
            return;
        star.setVisible(true);
    }

    /**
     * End action of a star animation; starNumber is the 1-based star index and picks one of the
     * three sounds.
     */
    private void onStarFinished(ImageNode imageNode, int starNumber) {
        if (game.panels.topPanel != this)
            return;
        imageNode.skipLayout = false;
        if (starNumber == 1) {
            game.audio.play(SoundEvent.STAR_1);
        }
        if (starNumber == 2) {
            game.audio.play(SoundEvent.STAR_2);
        }
        if (starNumber == 3) {
            game.audio.play(SoundEvent.STAR_3);
        }
    }

    /**
     * Hides every node in children2, including the row panel and the loading overlay.
     */
    private void hideAll() {
        for (SceneNode child : (ArrayList<SceneNode>) children2) {
            child.setVisible(false);
        }
    }

    /**
     * One leaderboard line. The setters only store strings, and update copies them into the labels
     * each frame.
     */
    public class UserRow extends SceneNode {

        /**
         * True only for the player's row, which is moved as a whole by animating root.
         */
        private boolean isMine;
        public ViewGroup root;

        /**
         * The row's child nodes, so setVisible can toggle them together; the panel adds the edit
         * icon here for the player's row.
         */
        private  ArrayList rows = new ArrayList();


        private ImageNode nameRow;
        private TextNode rankLabel;

        /**
         * A null pending string leaves the label's current text in place.
         */
        private String rankString = null;

        private String flagCode = null;
        private ImageNode flagRow;
        private ImageLoader flagDrawable;

        private int avatarId = 0;
        private ImageNode avatarRow;
        private ImageLoader avatarDrawable;

        private TextNode nameLabel;
        private String nameString = null;

        private TextNode scoreLabel;
        private String scoreString = null;

        public UserRow(Vector2 size, ViewGroup parent, boolean isMine) {

            this.isMine = isMine;

            // The player's row takes the layout from getRootLayout, detaches it from its current
            // parent and adds it under parent, so the swap can scale and translate root as one.
            // Pooled rows draw straight into parent and move only by setPosition.
            if (isMine) {
                root = game.screen.getRootLayout();
                ((ViewGroup)root.getParent()).removeView(root);
                parent.addView(root);

            }else{
                root = parent;
            }

            // Child sizes and x offsets are fractions of the row size; left to right: rank at
            // -41%, flag -28%, avatar -17.5%, name +6%, score +32.5%, star +42%.
            setSize(size);

            nameRow = new ImageNode(game,"user_row", root);
            nameRow.image.setScaleType(ImageView.ScaleType.FIT_XY);
            nameRow.setPosition(new Vector2(0, 0));
            nameRow.setSize(size);
            nameRow.image.setTranslationZ(game.panels.zLayer+1);
            nameRow.setParent(this);
            rows.add(nameRow);

            rankLabel = new TextNode(game,root,-1);
            rankLabel.setParent(this);
            rankLabel.setSize(new Vector2(size.x * 0.15, size.y * 0.6));
            rankLabel.setPosition(new Vector2(size.x * -0.41, size.y * 0.025));
            rankLabel.setText("945");
            rankLabel.label.setTranslationZ(game.panels.zLayer+2);
            rows.add(rankLabel);
            rankLabel.setShadowVisible(false);

            // The flag and avatar drawables are kept so update can load another image into them by
            // name.
            flagDrawable = game.assets.loadImage("flags");
            ImageView flagImage = new ImageView(game.activity);
            flagImage.setImageDrawable(flagDrawable);

            flagRow = new ImageNode(game,root,flagImage);
            flagRow.setPosition(new Vector2(size.x * -0.28, size.y * 0.025));
            flagRow.setSize(new Vector2(size.y * 0.6, size.y * 0.4));
            flagRow.image.setTranslationZ(game.panels.zLayer+2);
            flagRow.setParent(this);
            rows.add(flagRow);

            avatarDrawable = game.assets.loadImage("avatars");
            ImageView avatarImage = new ImageView(game.activity);
            avatarImage.setImageDrawable(avatarDrawable);

            avatarRow = new ImageNode(game,root,avatarImage);
            avatarRow.setPosition(new Vector2(size.x * -0.175, size.y * 0.025));
            avatarRow.setSize(new Vector2(size.y * 0.95, size.y * 0.95));
            avatarRow.image.setTranslationZ(game.panels.zLayer+2);
            avatarRow.setParent(this);
            rows.add(avatarRow);


            nameLabel = new TextNode(game,root,-1);
            nameLabel.setParent(this);
            nameLabel.setSize(new Vector2(size.x * 0.35, size.y * 0.5));
            nameLabel.setPosition(new Vector2(size.x * 0.06, size.y * 0.05));
            nameLabel.setText("Happy Bunny");
            nameLabel.label.setTranslationZ(game.panels.zLayer+2);
            rows.add(nameLabel);
            nameLabel.label.setTextColor(game.activity.getResources().getColor(ColorRes.colorText));
            nameLabel.setShadowVisible(false);



            scoreLabel = new TextNode(game,root,-1);
            scoreLabel.setParent(this);
            scoreLabel.setSize(new Vector2(size.x * 0.11, size.y * 0.45));
            scoreLabel.setPosition(new Vector2(size.x * 0.325, size.y * 0.02));
            scoreLabel.setText("2300");
            scoreLabel.label.setTranslationZ(game.panels.zLayer+2);
            rows.add(scoreLabel);
            scoreLabel.label.setTextColor(game.activity.getResources().getColor(ColorRes.colorText));
            scoreLabel.setShadowVisible(false);


            ImageNode star = new ImageNode(game,"star_front", root);
            star.setPosition(new Vector2(size.x * 0.42, size.y * 0.025));
            star.setSize(new Vector2(size.y * 0.7, size.y * 0.7));
            star.image.setTranslationZ(game.panels.zLayer+2);
            star.setParent(this);
            rows.add(star);

        }

        static ImageNode getNameRow(UserRow userRow) {
            return userRow.nameRow;
        }

        static TextNode getScoreLabel(UserRow userRow) {
            return userRow.scoreLabel;
        }

        static ArrayList getRows(UserRow userRow) {
            return userRow.rows;
        }

        /**
         * Toggles each child in rows first, then the row node itself.
         */
        @Override
        public void setVisible(boolean visible) {
            for (SceneNode sceneNode : (ArrayList<SceneNode>) rows) {
                sceneNode.setVisible(visible);
            }
            super.setVisible(visible);
        }

        @Override
        public void update(double dt) {

            if (rankString != null) {
                rankLabel.setText(rankString);
            }

            // The flag file name uses the lower-cased country code, so "FR" becomes
            // z_flags_fr.png; when the drawable's images map lacks that file, z_flags_ww is used
            // instead.
            if (flagCode != null) {
                String flagName = "z_flags_" + flagCode.toLowerCase();
                if (!flagDrawable.images.containsKey(flagName+".png")) {
                    flagName = "z_flags_ww";
                }
                flagDrawable.load(flagName+".png",true);
            }

            // A negative avatar id loads nothing; other ids go through
            // PlayerProfile.wrapAvatarIndex to pick the file.
            if (avatarId >= 0) {
                avatarDrawable.load("z_avatar_"+ PlayerProfile.wrapAvatarIndex(avatarId) +".png",true);
            }

            if (nameString != null) {
                nameLabel.setText(nameString);
            }

            if (scoreString != null) {
                scoreLabel.setText(scoreString);
            }

            super.update(dt);

        }

        public void setAvatar(int id) {
            avatarId = id;
        }

        public void setFlag(String code) {
            flagCode = code;
        }

        /**
         * Copies an entry's values. The rank string here is the raw rank, but layoutRanks and the
         * swap call setRank right after, which shows rank plus one.
         */
        public void bind(TournamentEntry entry) {
            rankString = Integer.toString(entry.rank);
            flagCode = entry.countryCode;
            avatarId = entry.avatar;
            nameString = entry.name;
            scoreString = Integer.toString(entry.score);
        }

        public void setName(String name) {
            nameString = name;
        }

        /**
         * Ranks are zero-based inside the panel and shown one-based.
         */
        public void setRank(int rank) {
            rankString = Integer.toString(rank+1);
        }

        public void setScore(int score) {
            scoreString = Integer.toString(score);
        }

        /**
         * Called only on the player's row: switches its background image and raises root above the
         * pooled rows at zLayer plus 1 and 2.
         */
        public void highlightRow() {
            nameRow.setImageId("local_row");
            root.setTranslationZ(game.panels.zLayer+5);
        }
    }

    /**
     * End action of each count-up tick: shrinks the score label back to scale 1 over the time it
     * took to grow, so each tick is one pulse.
     */
    private void pulseRow(int duration) {
        UserRow.getScoreLabel(myRow).label.animate().scaleX(1).scaleY(1).setDuration(duration).start();
    }

    /**
     * Pins translationY once an animation ends, so later animations start from the final value.
     */
    private void setRowY(float y){

        myRow.root.setTranslationY(y);

    }

    /**
     * Second half of the swap's opening move: starts from yOffset, grows to 1.2 scale over 300 ms
     * and rises one row over 500 ms. Example: start 0 and row height 40 give yOffset 20 and a
     * final y of -20, half a row above the start.
     */
    private void bounceRow(float yOffset, float yAmount) {
        myRow.root.setTranslationY(yOffset);
        myRow.root.animate().scaleY(1.2f).setDuration(300).start();
        myRow.root.animate().scaleX(1.2f).setDuration(300).start();

        float rise = myRow.root.getTranslationY() - yAmount;

        myRow.root.animate().translationY(rise).setDuration(500).withEndAction(() -> setRowY(rise)).start();
    };


    /**
     * End action that sets scale 1 outright after the settle animation.
     */
    private void resetScale(){
        myRow.root.setScaleX(1);
        myRow.root.setScaleY(1);
    }


    private void restoreRowY(float y){
        myRow.root.setTranslationY(y);
    }



    /**
     * Runs once through pendingAction, after the submission ends or times out. It lays out the
     * fresh entries and starts the count-up and swap, and does nothing while another panel covers
     * this one.
     */
    private void onSettle() {
        if (game.panels.topPanel != this)
            return;

        // Leaves at least half a second before the count-up, even when the stars and counter
        // finished during the wait.
        settleTimer = Math.max(settleTimer, 0.5);
        UserRow.getScoreLabel(myRow).label.clearAnimation();
        UserRow.getScoreLabel(myRow).label.setScaleY(1.0f);
        // The row restarts from the score before this round; the count-up then carries it to
        // newScore.
        myRow.setScore(oldScore);
        layoutRanks();
        startCountUp();
        startSwap();
    }


    /**
     * Next button handler: deactivates the panel so edit taps stop, then hands the move to the
     * next level to tryShowInterstitial.
     */
    private void goNext() {

        game.audio.play(SoundEvent.BUTTON_CLICK);
        active = false;

        game.gameState.tryShowInterstitial(
            new Runnable() {
                @Override
                public void run() {
                    // Runs when tryShowInterstitial calls it: pops this popup, then starts the
                    // level numbered one above the value stored under "mlc".
                    game.panels.popPanel();
                    int currentOrderNumber = game.storage.getInt("mlc");
                    int newOrderNumber = currentOrderNumber + 1;
                    game.gameState.startLevel(newOrderNumber);
                }
            }
        );
    }

    /**
     * Opens the profile editor from the player's row. Taps are ignored while the panel is not
     * shown or inactive, while the swap runs, or while onSettle is still pending.
     */
    private void onEditClick(GameContext game, View view) {
        if (!isShown())
            return;
        if (swapTimer > 0.0) {
            return;
        };

        if (pendingAction != null) {
            return;
        };

        game.gameState.showStartScreen();
        game.panels.pushPanel(PanelManager.PanelType.winPanelTournament);
        game.panels.pushPanel(PanelManager.PanelType.userProfilePanel);
        game.panels.popPanel();
    }

    /**
     * Stores values for the next show: pendingScore is added to the tournament and used as the
     * star count, and pendingLevel becomes the level counter's target. show adds the score only
     * while hasPending is set, then clears it.
     */
    public void setPending(int pendingLevel, int pendingScore) {
        this.pendingScore = pendingScore;
        this.pendingLevel = pendingLevel;
        hasPending = true;
    }

    /**
     * Seconds left to wait for the submission; show sets 3.
     */
    private double timeLeft;

    @Override
    public void update(double dt) {

        timeLeft -= dt;

        // onSettle runs on the first frame the service is not submitting, or once the three
        // seconds are up, and only once, because the action is cleared.
        if (pendingAction != null && (!game.services.tournament.submitting || timeLeft <= 0)) {
            pendingAction.run();
            pendingAction = null;
        }

        boolean locked = pendingAction != null;

        // The overlay changes only when its state differs and this panel is on top.
        if (progressOverlay != null && locked != progressOverlay.visible && game.panels.topPanel == this) {
            progressOverlay.setVisible(locked);
        }

        // Seconds until the tournament ends: endStamp minus the current time minus
        // GameServerClient.lastUpdateTime.
        long timeRemaining = state.endStamp - TimeUtils.nowSeconds() - GameServerClient.lastUpdateTime;

        // The last flag is true when fewer than 600 seconds remain.
        String timeString = TimeUtils.formatDurationLabeled(timeRemaining, true, true,true, timeRemaining < 60*10);

        timeText.setText(timeString);

        // Recomputed every frame, so the icon follows the service's offline flag.
        wifiIcon.setVisible(game.panels.topPanel == this && open && game.services.tournament.offline);

        double prev = starDelay;

        starDelay -= dt;

        // True only on the frame where starDelay crosses zero, so the stars animate once per show.
        // starDelay keeps falling afterwards.
        if (prev >= 0 && starDelay < 0) {
            // pendingScore is passed as the number of stars to drop.
            animateStars(pendingScore);
        }

        starsTime -= dt;

        // The counter starts once the stars have played. animateStars set starsTime to their total
        // delay, which counts down here.
        if (!(starDelay > 0) && bonusTimer > 0 && starsTime <= 0) {
            // prev2 and free are the counter's progress from 0 to 1 before and after this frame.
            // Example: targetScore 300 with 0.75 s left of 1.5 gives free 0.5 and the text 150.
            double prev2 = 1.0 - bonusTimer / bonusSpan;
            bonusTimer -= dt;
            double free = 1.0 - bonusTimer / bonusSpan;
            free = Math.min(1, Math.max(0,free));
            scoreText.setText(Integer.toString((int)(targetScore * free)));

            // prev2 is exactly 0 only on the first counting frame, since bonusTimer starts equal
            // to bonusSpan, and free is never negative after clamping, so the tick sound plays
            // once.
            if (prev2 == 0 && free >= 0) {
                if (game.panels.topPanel == this) {
                    game.audio.play(SoundEvent.COUNTER_TICK);
                }
            }

            // Holds only on the frame the counter completes.
            if (prev2 < 1 && free >= 1) {
                scoreText.setText(Integer.toString(targetScore));
            }
        }
        // settleTimer keeps falling from the value animateStars or onSettle set.
        settleTimer -= dt;

        // Needs a positive shakeTimer, which only startCountUp sets in onSettle, and waits for
        // settleTimer and a cleared pendingAction.
        if (shakeTimer > 0.0 && settleTimer <= 0.0 && pendingAction == null) {
            int gap = (newScore - oldScore);
            // skipLayout on the score label stays true during the count-up and is cleared when it
            // ends.
            UserRow.getScoreLabel(myRow).skipLayout = true;
            double prev3 = 1.0 - shakeTimer / shakeSpan;
            shakeTimer -= dt;

            double prev4 = 1.0 - shakeTimer / shakeSpan;
            prev4 = Math.min(1, Math.max(0,prev4));

            // Each pulse half lasts half the time per point. Example: gap 4 and shakeSpan 1.2 s
            // give 150 ms to grow and 150 ms to shrink.
            int duration = (int) ((shakeSpan / gap) * 0.5 * 1000);

            tickTimer -= dt;
            if (tickTimer <= 0) {
                // Example: oldScore 10, newScore 14, gap 4. Halfway through, prev4 is 0.5,
                // giving 10 + 1 + 2 = 13.
                int scoreNow = oldScore + 1 + (int) (prev4 * gap);
                // On the last tick shakeTimer is no longer positive, and the block below sets
                // newScore instead.
                if (shakeTimer > 0) {
                    myRow.setScore(scoreNow);
                }
                UserRow.getScoreLabel(myRow).label.animate().scaleX(1.5f).scaleY(1.5f).setDuration(duration)
                .withEndAction(() -> pulseRow(duration))
                .start();
                // The next tick waits for both halves, 0.3 s in the example, so there is about one
                // tick per point: 11, 12, 13, 14 for oldScore 10 and newScore 14.
                tickTimer = duration * 2 / 1000.0;
            }
            // Only on the frame the count-up completes: stops the pulse and shows newScore
            // exactly.
            if (prev3 < 1 && prev4 >= 1) {
                UserRow.getScoreLabel(myRow).skipLayout = false;
                UserRow.getScoreLabel(myRow).label.clearAnimation();
                myRow.setScore(newScore);
            }
        }

        // swapDelay runs down from the 1.4 set in startSwap while the count-up plays.
        swapDelay -= dt;

        // The rank swap waits for the stars, the 1.4 s delay set in startSwap, and the end of
        // the level count-up.
        if (!(starDelay > 0) && swapTimer > 0 && swapDelay <= 0.0 && shakeTimer <= 0) {

            // prev5 and prev6 are the swap's progress from 0 to 1 before and after this frame.
            double prev5 = 1.0 - swapTimer / swapSpan;
            swapTimer -= dt;
            double prev6 = 1.0 - swapTimer / swapSpan;
            prev6 = Math.min(1, Math.max(0,prev6));

            // First swap frame: the player's row squashes to 80% height and drops half a row over
            // 200 ms, then bounceRow lifts it.
            if (prev5 <= 0 && prev6 > 0) {
                Vector2 size = game.screen.getSafeSize();
                // One row height scaled by safe-area height over screen height, used as the
                // translationY distance of one row.
                float swipeShift = (float) (myRow.getSize().y/game.screen.getSize().y * size.y);
                float yOffset = myRow.root.getTranslationY() + swipeShift * 0.5f;

                myRow.root.animate()
                .scaleY(0.8f).setDuration(200)
                .withEndAction(() -> bounceRow(yOffset,swipeShift))
                .start();

                myRow.root.animate()
                .translationY(yOffset)
                .setDuration(200)
                .start();


            }
            // From 20% to 80% of the swap, prev7 runs from 0 to 1 and drives both the rank label
            // and the scrolling rows.
            if (prev6 > 0.2) {
                double prev7 = Math.min(1, Math.max(0,(prev6 -0.2) / 0.6));
                // Example: maxRank 10, minRank 3 and prev7 0.5 give 10 + (int)(-3.5) = 7, shown as
                // 8.
                myRow.setRank(maxRank + (int) ((minRank - maxRank) * prev7));
                // Walks ranks from four below the old rank up past the top of the final window, so
                // rows entering or leaving view are handled.
                for (int i = maxRank + 4; i > (maxRank - rowsBetween) - 4; i--) {
                    // target is the row index at the start; each entry ends at row i - minRank +
                    // topPad, or one row lower when the player overtook it.
                    int target = (i- maxRank) + visibleRows;
                    if (i <= 999 && i >= 0 && i != maxRank) {
                        // Example: maxRank 10, minRank 3, visibleRows 2, topPad 1: rank 8 starts
                        // at row 0 and, being overtaken, ends at row 7 showing 10; rank 2 starts
                        // at row -6 above the window and ends at row 0.
                        int freshTarget = target + rowsBetween;
                        int displayRank;

                        if (i >= minRank && i < maxRank) {
                            freshTarget++;
                            displayRank = i + 1;
                        } else {
                            displayRank = i;
                        }
                        if (entries.containsKey(i)) {
                            Vector2 start = rowPosition(target);
                            Vector2 end = rowPosition(freshTarget);
                            SceneNode slot = slots[i];

                            Vector2 animPos = new Vector2(start.x, start.y + (end.y - start.y) * prev7);

                            // Only rows strictly inside the window from layoutRanks are drawn; y
                            // falls toward the bottom of the panel, so topY is the larger bound.
                            if (animPos.y < topY && animPos.y > bottomY) {

                                slot.setPosition(animPos);

                                UserRow row = null;

                                // A slot entering the window takes a free pooled row bound to its
                                // entry.
                                if (!rowBySlot.containsKey(slot)) {
                                    row = freeRow();
                                    rowBySlot.put(slot, row);
                                    row.setVisible(true);
                                    row.bind((TournamentEntry) entries.get(i));
                                }

                                if (row == null) row = (UserRow) rowBySlot.get(slot);

                                row.setRank(displayRank);
                                row.setPosition(animPos);

                            } else {
                                // A slot leaving the window hides its row, which makes it free for
                                // freeRow again.
                                if (rowBySlot.containsKey(slot)) {
                                    ((UserRow) rowBySlot.get(slot)).setVisible(false);
                                    rowBySlot.remove(slot);
                                }
                            }
                        }
                    }
                }
            }
            // At 80% the row settles: scale returns to 1, the row moves up to row topPad, and the
            // podium is refilled with the player at the new rank.
            if (prev5 <= 0.8 && prev6 > 0.8) {
                Vector2 size5 = game.screen.getSafeSize();
                float drift = (float) (myRow.getSize().y/game.screen.getSize().y * size5.y);
                // Moves (visibleRows - topPad) rows up from the current translation, plus half a
                // row back to undo the bounce's half-row rise. Example: visibleRows 2, topPad 1,
                // row height 40 and current y -20 give -20 - 40 + 20 = -40, one row above the
                // start.
                float swipeToTopPos = (visibleRows - topPad) * drift;
                float downShiftLoc = (myRow.root.getTranslationY() - swipeToTopPos) + drift * 0.5f;
                myRow.root.animate().scaleY(1.0f).scaleX(1.0f).setDuration(300).withEndAction(() -> resetScale()).start();
                myRow.root.animate().translationY(downShiftLoc).setDuration(300).withEndAction(() -> restoreRowY(downShiftLoc)).start();
                ArrayList podium = new ArrayList();
                boolean added = false;

                for (int i2 = 0; i2 < 3 && i2 < entries.size(); i2++) {
                    TournamentEntry entry = (TournamentEntry) entries.get(i2);
                    // Same podium build as in layoutRanks, but the player goes before the first
                    // entry ranked at or after minRank.
                    if ((entry == null || entry.rank >= minRank) && added == false) {
                        TournamentEntry me = new TournamentEntry();
                        me.name = game.profile.getPlayerName();
                        me.avatar = game.profile.getAvatarId();
                        podium.add(me);
                        added = true;
                    }
                    if (entry != null) {
                        podium.add(entry);
                    }
                }
                // The podium is refreshed only while this panel is on top.
                if (game.panels.topPanel == this) fillTopRows(podium);
            }
        }
        super.update(dt);
    }


    /**
     * Adds the loading overlay over the rows, with the same size, colour and corner radius as the
     * row background.
     */
    @Override
    public void onInit() {
        Vector2 size = getSize();
        int radius = (int)(panel.getSize().y / game.screen.getSize().y * game.screen.getSafeSize().y * 0.1f);
        {
            progressOverlay = new RelativeNode(game, view);
            progressOverlay.setSize(new Vector2(size.x * 0.85, panel.getSize().y));
            progressOverlay.setPosition(new Vector2(0, 0));
            progressOverlay.setParent(panel);
            progressOverlay.layout.setTranslationZ(game.panels.zLayer+1);
            children2.add(progressOverlay);
            // The second call wins: the overlay sits at zLayer plus 10, above the player's row at
            // plus 5.
            progressOverlay.layout.setTranslationZ(game.panels.zLayer + 10);

            GradientDrawable rectShape = new GradientDrawable();
            rectShape.setCornerRadius(radius);
            rectShape.setColor(game.activity.getResources().getColor(ColorRes.colorPanel));
            progressOverlay.layout.setBackground(rectShape);

            // An indeterminate spinner, a square 15% of the safe-area width, centred in the
            // overlay; the overlay starts hidden.
            int loadingSize = (int)(game.screen.getSafeSize().x * 0.15);
            ProgressBar loading = new ProgressBar(game.activity, null, android.R.attr.progressBarStyle);
            loading.setIndeterminate(true);
            RelativeLayout.LayoutParams lpLoad = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
            lpLoad.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressOverlay.layout.addView(loading, lpLoad);
            progressOverlay.setVisible(false);
            }
        }

    /**
     * Clears open, which also hides the offline icon on the next update.
     */
    @Override
    public void hideChildren() {
        open = false;
        // hideAll is posted with runOnUiThread, so the children hide on Android's UI thread,
        // possibly after this call returns.
        game.activity.runOnUiThread(() -> hideAll());
    }

    @Override
    public void closePanel() {
    }

    /**
     * True only between show and a press of Next.
     */
    @Override
    public boolean isShown() {
        return active && super.isShown();
    }

    /**
     * Starts a round: lays out the last round's state, records the pending score, reloads the
     * tournament state and arms the timers. onSettle applies the fresh ranks later.
     */
    @Override
    public void show() {
        super.show();

        active = true;

        // Before the state is refreshed, the row and ranks are laid out with the previous round's
        // final score and the entries map still held.
        oldScore = newScore;
        resetMyRow();
        layoutRanks();


        // The level counter counts to pendingLevel, while pendingScore serves as the star count
        // and the tournament points.
        targetScore = pendingLevel;
        game.services.tournament.getTournamentState();

        if (hasPending) {
            game.services.tournament.score += pendingScore;
        }

        if (hasPending) {
            game.services.tournament.addScore(pendingScore);
        }

        // Cleared so a later show without setPending adds nothing.
        hasPending = false;

        state = game.services.tournament.getTournamentState();

        // From here the round runs from the last saved score up to the new one. startCountUp later
        // uses this difference as the number of level ticks.
        oldScore = state.lastSavedScore;
        newScore = state.score;
        entries = state.entries;

        game.services.tournament.setLastScore(newScore);

        // Stars start half a second after the popup appears.
        starDelay = 0.5;

        // Longest wait for the submission before onSettle runs anyway.
        timeLeft = 3;

        // Holds the rank update until the submission is done; update runs it and shows the overlay
        // until then.
        pendingAction = () -> onSettle();

    }
}

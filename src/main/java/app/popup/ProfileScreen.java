/*
 * Builds a profile popup where the player edits a nickname and picks an avatar from a scrolling
 * grid. An avatar pick is saved to the profile at once and shown in the header image. A name
 * change is saved only after Ok sends it to the server check and the reply allows it. The
 * nameReady flag feeds isShown, so the exit and Ok buttons ignore taps while a check is pending.
 * show sets the flag back to true and reloads the stored nickname and avatar on each open, and the
 * server callback posts its toasts, progress changes and panel pops to the UI thread.
 */
package app.popup;

import static android.widget.ImageView.ScaleType.FIT_XY;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import org.json.JSONObject;

import ads.ChestType;
import ads.GameContext;
import app.engine.ErrorReporter;
import app.engine.PlayerProfile;
import graphics.ImageLoader;
import scene.ImageNode;
import scene.RelativeNode;
import scene.TextNode;
import scene.Vector2;

public class ProfileScreen extends BasePanel {

    /**
     * avatarButton shows the chosen avatar and draws avatarDrawable, so changing that drawable's
     * frame changes the header image.
     */
    ImageNode avatarButton;
    EditText nameField;
    ImageLoader avatarDrawable;
    /**
     * The nickname as loaded by show, cut to 10 characters. Ok compares the field against it to
     * skip the server call when nothing changed.
     */
    private String nickname;

    // not allow to move out to fast before update name
    private boolean nameReady = false;


    public ProfileScreen(GameContext game) {
        super(game);
        view = game.screen.getRootLayout();
        // Uses the same base length as the settings popup: for a 1000 by 1600 world, min(900, 800)
        // = 800, so the panel is 800 by 1000.
        double minDim = Math.min(game.screen.getWorldSize().x * 0.9, game.screen.getWorldSize().y * 0.5);
        Vector2 pSize = new Vector2(minDim, minDim * 1.25);
        this.setSize(pSize);

        // Raises the panel: 0.4 * 1600 - 0.5 * 1000 = 140 in the example.
        setPosition(new Vector2( 0, game.screen.getWorldSize().y * 0.4 - this.getSize().y * 0.5));

        // popup bg
        ImageNode bg = new ImageNode(game, "wheel_popup", view);
        bg.image.setScaleType(FIT_XY);
        bg.setPosition(new Vector2(0,0));
        bg.setSize(this.getSize());
        bg.image.setZ(game.panels.zLayer);
        bg.setParent(this);
        children2.add(bg);

        // exit btn
        ImageNode exitnode = new ImageNode(game,"btn_exit", view);
        exitnode.image.setScaleType(FIT_XY);
        exitnode.setSize(new Vector2(pSize.x * 0.13,pSize.x * 0.13));
        exitnode.setPosition(new Vector2( pSize.x * 0.53 - exitnode.getSize().x * 0.5, 0.5 * pSize.y - exitnode.getSize().y * 0.5));
        exitnode.image.setTranslationZ(game.panels.zLayer + 1);
        exitnode.setParent(this);
        exitnode.image.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                   closePanel();
               }
           }
        );
        children2.add(exitnode);

        // title
        TextNode title = new TextNode(game, view, ChestType.SETTINGS);
        title.setParent(this);
        title.setSize(new Vector2(pSize.x * 0.6, pSize.x * 0.12));
        title.setPosition(new Vector2(0,pSize.y * 0.46));
        title.setText("Profile");
        title.label.setTranslationZ(game.panels.zLayer + 1);
        children2.add(title);


        // The header avatar is square, 0.225 of the panel width, which is 180 in the example.
        double rad = pSize.x * 0.225;
        avatarDrawable = game.assets.getAtlas("avatars");
        ImageView avatarView = new ImageView(game.activity);
        avatarView.setImageDrawable(avatarDrawable);
        // A placeholder frame until show loads the stored avatar.
        avatarDrawable.setFrame("z_avatar_21.png", false );

        // This node wraps the ImageView prepared above instead of loading an image by name.
        avatarButton = new ImageNode(game, view, avatarView);
        avatarButton.setSize(new Vector2(rad, rad));
        avatarButton.setPosition(new Vector2(0, pSize.y * 0.305));
        avatarButton.image.setTranslationZ(game.panels.zLayer + 1);
        avatarButton.setParent(this);
        children2.add(avatarButton);


        // name layout
        RelativeNode nameTextLayout = new RelativeNode(game, view);
        nameTextLayout.setSize(new Vector2( pSize.x * 0.6, pSize.y * 0.12));
        nameTextLayout.setPosition(new Vector2(0, pSize.y * 0.15));
        nameTextLayout.setParent(this);
        nameTextLayout.layout.setTranslationZ(game.panels.zLayer + 1);
        children2.add(nameTextLayout);

        GradientDrawable nameBackground = new GradientDrawable();
        nameBackground.setCornerRadius(16.0f);
        // Alpha 100 of 255 gives a translucent black backing behind the name field; the grid
        // backing below uses the same values.
        nameBackground.setColor(android.graphics.Color.argb(100, 0,0,0));
        nameTextLayout.layout.setBackground(nameBackground);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        // The field fills the rounded name layout. Its starting text is replaced with the stored
        // nickname in show.
        nameField = new EditText(game.activity);
        nameField.setLayoutParams(params);
        nameField.setText("nickname");
        nameField.setTextColor(android.graphics.Color.WHITE);
        nameField.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        nameField.setImeActionLabel("Done",1);
        nameField.setSingleLine();
        nameField.setFocusableInTouchMode(true);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Text auto-sizes uniformly between 1 and 1000 in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameField, 1,1000, 1, TypedValue.COMPLEX_UNIT_DIP);

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 10 characters by cutting the text back. That setText fires this
                // listener again with length 10, which passes the check, so it stops after one
                // extra call.
                if (s.length() > 10) nameField.setText(s.subSequence(0,10));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameTextLayout.layout.addView(nameField);


        // avatar grid

        RelativeNode container = new RelativeNode(game, view);
        container.setSize(new Vector2( pSize.x * 0.83, pSize.y * 0.36));
        container.setPosition(new Vector2(pSize.x * -0.005, pSize.y * -0.1));
        container.setParent(this);
        container.layout.setTranslationZ(game.panels.zLayer + 1);
        children2.add(container);

        GradientDrawable gridBackground = new GradientDrawable();
        gridBackground.setCornerRadius(16.0f);
        gridBackground.setColor(android.graphics.Color.argb(100, 0,0,0));
        container.layout.setBackground(gridBackground);

        ScrollView scrollView = new ScrollView(game.activity);
        container.layout.addView(scrollView);

        GridLayout gridLayout = new GridLayout( game.activity);

        // Five columns by seven rows gives 35 cells. The column count must match the divisor used
        // for w below.
        gridLayout.setColumnCount(5);
        gridLayout.setRowCount(7);

        scrollView.addView(gridLayout);

        double columns = 5;
        // Cell width is a fifth of the container width, converted from world units to pixels. For
        // example, a 664 unit container with 1080 pixels across 1000 world units gives 132.8 *
        // 1.08 = 143.4, cast to 143 pixels.
        double w = container.getSize().x / columns * (game.screen.getPixelSize().x / game.screen.getWorldSize().x);

        // Builds one cell for each avatar index from 0 to AVATAR_COUNT - 1, each with its own
        // ImageView and a frame name built from the index.
        for (int j = 0; j < PlayerProfile.AVATAR_COUNT; j++) {
            ImageLoader imageManager = game.assets.getAtlas( "avatars");
            ImageView avatar = new ImageView(game.activity);
            avatar.setImageDrawable(imageManager);
            imageManager.setFrame("z_avatar_" + j + ".png", false );
            ImageNode avatarNode = new ImageNode(game, gridLayout, avatar);
            // skipLayout is set, and the size is written straight into the layout params in
            // pixels; requestLayout then applies it.
            avatarNode.skipLayout = true;
            avatarNode.image.getLayoutParams().width = (int) w;
            avatarNode.image.getLayoutParams().height = (int) w;
            avatarNode.image.requestLayout();
            // j is copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int aIndex = j;
            avatarNode.image.setOnClickListener(v -> selectAvatar(aIndex, game, v));
        }


        // ok btn
        ImageNode okButton = new ImageNode(game,"btn_green", view);
        okButton.image.setScaleType(FIT_XY);
        okButton.setSize(new Vector2(pSize.x * 0.155 * 3,pSize.x * 0.155));
        okButton.setPosition(new Vector2(0, pSize.y * -0.48 + okButton.getSize().y *0.7));
        okButton.image.setTranslationZ(game.panels.zLayer + 1);
        okButton.setParent(this);
        okButton.image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                  if (!isShown()) return;
                  String s = nameField.getText().toString();
                  // An unchanged name closes the panel without contacting the server.
                  if (getNickname().equals(s)) {
                      game.panels.popPanel();
                      return;
                  }
                  // Names under 3 characters, such as "ab", stop here with a toast. With the 10
                  // character cap, accepted names are 3 to 10 characters long.
                  if (s.length() < 3) {
                      game.activity.runOnUiThread(() -> showMinLengthToast(game));
                      return;
                  }
                  // not saved name yet
                  nameReady = false;
                  // Clearing nameReady makes isShown false, so exit and Ok taps are ignored until
                  // the reply arrives and sets it back.
                  game.activity.showProgress(true);
                  // Inside the callback, every view change and panel pop is posted with
                  // runOnUiThread. nameReady is restored before the reply is parsed, so input
                  // comes back even when parsing fails.
                  game.server.checkProfanity(s, (reply, error) -> {
                      game.activity.runOnUiThread(() -> hideProgress(game));
                      nameReady = true;
                      try {
                          // result "1" means the name is taken
                          JSONObject json = new JSONObject(reply);
                          String result = json.getString("result");
                          if (result.equals("1")) {
                              game.activity.runOnUiThread(() -> showNameTakenToast(game));
                          } else {
                              // Any other result saves the name to the profile and then pops the
                              // panel.
                              game.profile.setNickname(s);
                              game.activity.runOnUiThread(() -> popPanel(game));

                          }
                      } catch (Exception e) {
                          // A reply that is not JSON, or that has no result field, ends up here;
                          // the error toast also closes the panel.
                          ErrorReporter.logException(e);
                          game.activity.runOnUiThread(() -> showErrorToast(game));
                      }
                  });
              }
          }
        );

        children2.add(okButton);

        // OK title
        TextNode okTitle = new TextNode(game, view, ChestType.OK);
        okTitle.setParent(this);
        okTitle.setSize(new Vector2(okButton.getSize().x * 0.6, okButton.getSize().y * 0.6));
        okTitle.setPosition(new Vector2(okButton.getPosition().x , okButton.getPosition().y + okButton.getSize().y * 0.05));
        okTitle.setText("Ok");
        okTitle.label.setTranslationZ(game.panels.zLayer + 2);
        children2.add(okTitle);
    }



    // BUTTON EVENTS

    private String getNickname() {
        return nickname;
    }

    // util


    private static void showNameTakenToast(GameContext game) {
        Toast toast = Toast.makeText(game.activity, "choose different name", Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void showMinLengthToast(GameContext game) {
        Toast toast = Toast.makeText(game.activity, "minimum 3 characters", Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void popPanel(GameContext game) {
        game.panels.popPanel();
    }

    private static void showErrorToast(GameContext game) {
        Toast toast = Toast.makeText(game.activity, "error", Toast.LENGTH_SHORT);
        toast.show();
        // Pops the panel after the toast, so a failed check also leaves the profile screen.
        game.panels.popPanel();
    }

    private static void hideProgress(GameContext game) {
        game.activity.showProgress(false);
    }

    // BUTTON METHODS

    private void selectAvatar(int n, GameContext game, View v) {
        // Updates the header frame and saves the pick to the profile at once, without waiting for
        // Ok.
        avatarDrawable.setFrame("z_avatar_" + n + ".png", false );
        game.profile.setAvatar(n);

        // Hiding and then showing the view again makes it redraw with the new frame.
        avatarButton.image.setVisibility(View.INVISIBLE);
        avatarButton.image.setVisibility(View.VISIBLE);
    }




    /**
     * Blocks interaction while a name update is pending.
     */
    @Override
    public boolean isShown() {
        return nameReady && super.isShown();
    }


    @Override
    public void closePanel() {
        if (!isShown()) return;
        game.panels.popPanel();
    }

    @Override
    public void show() {
        // Set before super.show so every open starts with input enabled, even if an earlier
        // submit never returned.
        nameReady = true;
        super.show();
        // Reloads the stored nickname on each open and cuts it to the field's 10 character cap, so
        // the Ok comparison uses the same text the field shows.
        nickname = game.profile.getNickname();
        if (nickname.length() > 10) nickname = nickname.substring(0, 10);
        nameField.setText(nickname);

        // Restores the header image to the profile's stored avatar each time the panel opens.
        int avatarNumber = game.profile.getAvatar();
        avatarDrawable.setFrame("z_avatar_" + avatarNumber + ".png", false );

        avatarButton.image.setVisibility(View.INVISIBLE);
        avatarButton.image.setVisibility(View.VISIBLE);
    }
}

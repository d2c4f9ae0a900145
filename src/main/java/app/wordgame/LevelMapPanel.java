/*
 * Builds the start screen's nodes once in buildLayout, then shows, hides and refreshes them as a
 * group. Clicks work through the shared GameContext: the play button starts the level after the
 * stored "mlc" count, the settings button goes through the panel manager, and the language buttons
 * store a language code. refreshLabels must run after buildLayout because it uses the nodes that
 * method creates.
 */
package app.wordgame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import ads.ChestType;
import ads.GameContext;
import ads.LanguagePanel;

import app.popup.PanelManager;

import scene.ImageNode;
import scene.RelativeNode;
import scene.SceneNode;
import scene.TextNode;
import scene.Vector2;

/**
 * Start screen: logo, reward icon, play button with level label, settings button and a scrollable
 * language list. Every node built here is kept in menuNodes so it can be shown or hidden as a
 * group.
 */
public class LevelMapPanel extends SceneNode {

    ImageNode mainButton;
    TextNode levelLabel;
    private ArrayList<TextNode> languageButtons = new ArrayList<TextNode>();
    GameContext context;
    
    /**
     * Clicks are ignored while any panel is on top in context.panels. Both image-button listeners
     * check this first; the language buttons do not.
     */
    private boolean isClickable(){
        return context.panels.topPanel == null;
    }

    /**
     * id is the button's position in ChestType.languageNames and is used to index languageCodes,
     * so the two lists must be in the same order. The code is kept in LanguagePanel.languageCode
     * and persisted under "languageCode", and refreshLabels then recolors the buttons.
     */
    private void onLanguageClicked(int id, View v){
        String langCode = ChestType.languageCodes.get(id);
        LanguagePanel.languageCode = langCode;
        context.storage.putString("languageCode", langCode);
        refreshLabels();
    }

    public LevelMapPanel(GameContext context){
        this.context = context;
    }

    /**
     * Raw list, cast to ArrayList<SceneNode> when iterated. It holds the logo, reward icon, play
     * button, level label, settings button and language box. The language buttons are not in it;
     * they live inside the box's scroll view.
     */
    ArrayList menuNodes = new ArrayList();
    
    public void hideChildren(){
        for(SceneNode n:(ArrayList<SceneNode>)menuNodes){
            n.setVisible(false);
        }
    }

    /**
     * Must run once before showChildren or refreshLabels, and a second call would add a second set
     * of nodes to menuNodes. Positions are measured from the panel's centre, so ±size/2 are its
     * edges and a larger y is further up.
     */
    public void buildLayout(){
        super.setSize(context.screen.getLogicalSize());
        ViewGroup root = context.screen.getRoot();
        Vector2 size = super.getSize();
        
        double titleWidth = size.x * 0.7;
        SceneNode title = new ImageNode(context, "logo", root);
        title.setSize(new Vector2(titleWidth, 0.30218687872763417 * titleWidth));
        title.setPosition(new Vector2(0, size.y * 0.5 - title.getSize().y * 0.75));
        title.setParent(this);
        menuNodes.add(title);
        
        ImageNode rewardGraphics = new ImageNode(context,"btn_green", root);
        rewardGraphics.image.setImageDrawable(context.activity.getDrawable(IconRes.iconMain));
        // Taking the smaller of two limits keeps the square icon fitting in either orientation. On
        // a 1000 by 2000 logical screen it is min(300, 400) = 300. For the same screen, the play
        // button below is min(600, 700) = 600 wide and 198 high.
        double rewardButtonSize = Math.min(size.x * 0.3, size.y * 0.2);
        rewardGraphics.setSize(new Vector2(rewardButtonSize, rewardButtonSize));
        rewardGraphics.setPosition(new Vector2(0, size.y * 0.25));
        rewardGraphics.setParent(this);
        menuNodes.add(rewardGraphics);
        
        mainButton = new ImageNode(context,"btn_green", root);
        mainButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        double mainButtonWidth = Math.min(size.x * 0.6, size.y * 0.35);
        mainButton.setSize(new Vector2(mainButtonWidth, mainButtonWidth * 0.33));
        mainButton.setPosition(new Vector2 (0, size.y * -0.35));
        mainButton.image.setTranslationZ(-8);
        mainButton.setParent(this);
        mainButton.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(!isClickable()){
                    return;
                }
                context.audio.play(RawRes.buttonClick);
                // The level started is the stored "mlc" value plus one, the same number that
                // refreshLabels puts on the label.
                int level = context.storage.getInt("mlc") + 1;
                context.gameState.startLevel(level);
			}
		});
        menuNodes.add(mainButton);
        
        levelLabel = new TextNode(context, root, ChestType.LEVEL);
        levelLabel.setParent(mainButton);
        levelLabel.setSize(new Vector2(mainButton.getSize().x * 0.6, mainButton.getSize().y * 0.6));
        levelLabel.setPosition(new Vector2(0, mainButton.getSize().y * 0.05));
        levelLabel.setText("Level 1");
        levelLabel.label.setTranslationZ(-6);
        levelLabel.setMaxLines(1);

        menuNodes.add(levelLabel);
        
        double settingsButtonWidth = size.x;
        ImageNode settingsButton = new ImageNode(context,"btn_settings", root);
        settingsButton.image.setScaleType(ImageView.ScaleType.FIT_XY); 
        settingsButton.setSize(new Vector2(settingsButtonWidth * 0.13, settingsButtonWidth * 0.13));
        settingsButton.setPosition(new Vector2(
        		                           size.x * 0.5 - settingsButton.getSize().x * 0.7, 
        		                           size.y * 0.5 - settingsButton.getSize().y * 0.7));
        settingsButton.image.setTranslationZ(-8);
        settingsButton.setParent(this);
        settingsButton.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(!isClickable()){
                    return;
                }
                context.audio.play(RawRes.buttonClick);
                context.panels.pushPanel(PanelManager.PanelType.settingsPanel);
                context.panels.popPanel();
			}
		});
        
        menuNodes.add(settingsButton);
        RelativeNode selectLanguage = new RelativeNode(context, root);
        double selectLanguageWidth = mainButton.getSize().x;
        // The language box fills the vertical gap between the reward icon's bottom and the play
        // button's top, shrunk to 90%. With the numbers above: 500 - (-700) - 99 - 150 = 951, and
        // 951 times 0.9 is 855.9.
        double selectLanguageHeight = rewardGraphics.getPosition().y - mainButton.getPosition().y;
        selectLanguageHeight -= mainButton.getSize().y * 0.5;
        selectLanguageHeight -= rewardGraphics.getSize().y * 0.5;
        selectLanguageHeight *= 0.9; 
        selectLanguage.setSize(new Vector2(selectLanguageWidth, selectLanguageHeight));
        
        // The box's centre is the gap's midpoint: (500 + (-700) + 99 - 150) * 0.5 = -125.5,
        // halfway between 350 and -601.
        double selectLanguageY = rewardGraphics.getPosition().y + mainButton.getPosition().y;
        selectLanguageY += mainButton.getSize().y * 0.5;
        selectLanguageY -= rewardGraphics.getSize().y * 0.5;
        selectLanguageY *= 0.5;
        selectLanguage.setPosition(new Vector2(0, selectLanguageY));
        
        selectLanguage.setParent(this);
        selectLanguage.layout.setTranslationZ(context.panels.zLayer + 1);
        menuNodes.add(selectLanguage);
        
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(16);
        shape.setColor(Color.argb(100, 0, 0, 0));
        selectLanguage.layout.setBackground(shape);
        
        ScrollView containerScrollView = new ScrollView(context.activity);
        selectLanguage.layout.addView(containerScrollView);
        LinearLayout scrollLayout = new LinearLayout(context.activity);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.CENTER_VERTICAL);
        containerScrollView.addView(scrollLayout);
        
        // The buttons are plain Android views sized through layout params in physical pixels, so
        // the logical width is scaled. With 1080 physical and 1000 logical pixels across, a box
        // 600 wide gives buttons 648 by 129 pixels.
        double physicToLogicalWidthRatio = context.screen.getPhysicalSize().x / context.screen.getLogicalSize().x;
        double physicalWidth = selectLanguage.getSize().x * physicToLogicalWidthRatio;
        
        for(int i=0;i<ChestType.languageNames.size();i++){
            final int index = i;
                
            TextNode button = new TextNode(context, scrollLayout, -1, false);
            button.skipLayout = true;
            button.label.getLayoutParams().width = (int)physicalWidth;
            button.label.getLayoutParams().height = (int)(physicalWidth * 0.2);
            button.label.requestLayout();
            button.label.setGravity(Gravity.CENTER_HORIZONTAL);
            button.setText(ChestType.languageNames.get(i));
            button.label.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					onLanguageClicked(index, view); 
				}
            });
            languageButtons.add(button);
        }
    }
    
    public void showChildren(){
    	refreshLabels();
        for(SceneNode n:(ArrayList<SceneNode>)menuNodes){
            n.setVisible(true);
        }
    }
    
    public void refreshLabels(){
        // The play button's y is shifted by 5 minus the y that measureRow reports for row 0 of the
        // current level.
        double offsetY = 5 - context.screen.measureRow(0, context.gameState.level).y;
        mainButton.setPosition(new Vector2(0, offsetY + super.getSize().y * -0.35));
        
        int nextLevel = context.storage.getInt("mlc") + 1;
        
        // Argument 1 is the level number. The two patterns put it after or before argument 2, and
        // setFormattedText decides which one applies.
        String format[] = {"%1$s %2$s", "%2$s %1$s"};
        levelLabel.setFormattedText(Integer.toString(nextLevel), format);
        // With no stored progress, level 1 starts on its own. gameState.started stops it from
        // starting again, and visible stops it while the panel is hidden.
        if(nextLevel == 1 && !context.gameState.started && visible){
        	context.gameState.startLevel(nextLevel);
        }
        
        // Each button gets colorDefault, or colorEnglish if its text is "english", or
        // colorSelected if it names the current language. The selected check comes last, so it
        // wins. LanguagePanel.languageCode must be in languageCodes, because indexOf gives -1
        // otherwise and get(-1) throws.
        for(int i=0;i<languageButtons.size();i++){
            CharSequence labelText = languageButtons.get(i).label.getText();
            int bgRes = ColorRes.colorDefault;
            if(labelText.equals("english")){
                bgRes = ColorRes.colorEnglish;
            }
            if(labelText.equals(ChestType.languageNames.get(ChestType.languageCodes.indexOf(LanguagePanel.languageCode)))){
                bgRes = ColorRes.colorSelected;
            }
            
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(1000);
            
            // All four entries resolve to the same color, so the button looks the same in every
            // state.
            int colorPressed = context.activity.getResources().getColor(bgRes);
            int colorDisabled = context.activity.getResources().getColor(bgRes);
            int colorNormal = context.activity.getResources().getColor(bgRes);
            int colorFocused = context.activity.getResources().getColor(bgRes);
    
            int[] colors = new int[] {
                colorPressed,
                colorDisabled,
                colorNormal,
                colorFocused
            };
            int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_checked},
                new int[] { android.R.attr.state_pressed}
            };
            ColorStateList btnColor = new ColorStateList(states, colors);
            shape.setColor(btnColor);
            languageButtons.get(i).label.setBackground(shape);
        }
    }

}

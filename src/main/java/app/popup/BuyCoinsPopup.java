/*
 * Shows the player's coin total as a tappable strip near the top of the screen, reading and
 * writing it under the "coins" key in game storage. A tap on the background goes to goBuyCoins,
 * which acts only while isShown allows it: after show has armed the counter, while buying is
 * unset, and while the buy-coins panel is not on top. ChestPopup sets buying when it shows and
 * clears it when it closes, and addCoins updates storage and the label together.
 */
package app.popup;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;

import ads.GameContext;
import app.popup.PanelManager.PanelType;
import app.wordgame.SoundEvent;
import scene.ImageNode;
import scene.SceneNode;
import scene.TextNode;
import scene.Vector2;

public class BuyCoinsPopup extends BasePanel 
{
	/**
	 * Holds the number text, which shows the placeholder 3000 until refreshCoins replaces it with
	 * the stored total.
	 */
	TextNode coinsLabel;
	
	public BuyCoinsPopup(GameContext game)
	{
		super(game);
		
		view = game.screen.getLayer();
		double size = game.screen.getSize().x*0.4;
		Vector2 size2 = new Vector2(size, size/3.0);
		
		setSize(size2);
		// The strip's y is half the screen height minus 0.6 of the strip's height: on a 1000 by
		// 2000 screen the strip is 400 by about 133, so y is 1000 - 80 = 920.
		setPosition(new Vector2(0, game.screen.getSize().y*0.5-getSize().y*0.6));
		
		//back
		{
			ImageNode node = new ImageNode(game, "coins_back", view);
			node.image.setScaleType(ScaleType.FIT_XY);
			node.setPosition(new Vector2(0,0));
			node.setSize(getSize());
			node.image.setZ(game.panels.zLayer);
			node.setParent(this);
			
			node.image.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							goBuyCoins();
						}
					});
			
			children2.add(node);
			
			coinsLabel = new TextNode(game, view, -1);
			coinsLabel.setParent(node);
			coinsLabel.setSize(new Vector2(node.getSize().x*0.6, node.getSize().y*0.6));
			coinsLabel.setPosition(new Vector2(node.getSize().x*0.1, node.getSize().y*0.05));
			coinsLabel.setText("3000");
			coinsLabel.label.setTranslationZ(game.panels.zLayer+2);
			children2.add(coinsLabel);
			
			//coin
			ImageNode coinImage = new ImageNode(game, "coin", view);
			coinImage.image.setScaleType(ScaleType.FIT_XY);
			coinImage.setSize(new Vector2(node.getSize().y*0.55,node.getSize().y*0.55));
			coinImage.setPosition(new Vector2(node.getSize().x*-0.3, coinsLabel.getPosition().y));
			coinImage.image.setTranslationZ(game.panels.zLayer+2);
			coinImage.setParent(node);
			children2.add(coinImage);
		}
	}
	private void goBuyCoins()
	{
		if(!isShown())
			return;
		
		game.audio.playSound(SoundEvent.CLICK);
		
		// The counter stays inert until the next show.
		active = false;
		
		// The current top panel's type is pushed again before the buy-coins panel, and then one
		// pop follows; with no top panel only the buy-coins panel is pushed before the pop.
		BasePanel topPanel = game.panels.topPanel;
		if(topPanel!=null)
			game.panels.pushPanel(topPanel.type);
		game.panels.pushPanel(PanelType.buyCoinsPanel);
		game.panels.popPanel();
	}
	
	private boolean active = false;
	
	@Override
	public boolean isShown()
	{
		// Taps are ignored before show, after a tap, while buying is set, and while the buy-coins
		// panel is on top.
		if(!active||buying)
			return false;
		BasePanel topPanel = game.panels.topPanel;
		if(topPanel!=null&&topPanel.type==PanelType.buyCoinsPanel)
			return false;
		
		return true;
	}
	
	public boolean buying = false;
	
	@Override
	public void show()
	{
		refreshCoins();
		active = true;
		// The first child is the background, so if it is already visible the counter only
		// refreshes and re-arms, and the base show is skipped.
		if(((SceneNode)children2.get(0)).visible)
			return;
		
		super.show();
	}
	
	public void addCoins(int num)
	{
		// Reads, adds and writes back in separate steps: with 3000 stored, addCoins(-200) stores
		// 2800, and the label shows it at once through refreshCoins.
		int newVal = game.storage.getInt("coins")+num;
		game.storage.setInt("coins", newVal);
		refreshCoins();
	}
	
	public int getCoins()
	{
		return game.storage.getInt("coins");
	}
	
	public void refreshCoins()
	{
		coinsLabel.setText(Integer.toString(getCoins()));
	}
	
}

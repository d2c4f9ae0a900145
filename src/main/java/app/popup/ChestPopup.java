/*
 * Runs a pick-a-chest bonus: a 3 by 3 grid of closed chests, three picks per round and three
 * shuffled coin prizes, each pick paying its prize into the shared coin counter. show resets every
 * slot, grants three picks and a fresh prize list, then refreshButtons chooses between the key row
 * and the ad button. When picks run out and chests are still closed, the ad button calls
 * tryShowReward, whose callback adds three picks and new prizes. update polls ad readiness through
 * refreshReadiness so the ad button follows the reward state, and closePanel clears the counter's
 * buying flag that show set.
 */
package app.popup;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

import ads.ChestType;
import ads.GameContext;
import app.wordgame.SoundEvent;
import scene.ImageNode;
import scene.SceneNode;
import scene.TextNode;
import scene.Vector2;

public class ChestPopup extends BasePanel 
{
	/**
	 * Raw list of Integer prizes that openSlot consumes from the front; generatePrizes always
	 * refills it with exactly three, matching the three picks granted at the same time.
	 */
	ArrayList prizes;

	public ChestPopup(GameContext game)
	{
		super(game);
		
		view = game.screen.getLayer();
		double size = game.screen.getSize().x*0.9;
		// Width is 90% of the screen, capped at half the screen height because height is 1.25
		// times width: on a 1000 by 1600 screen, 900 is capped to 800, giving 800 by 1000.
		size = Math.min(size, game.screen.getSize().y*0.5);
		Vector2 size2 = new Vector2(size, 1.25*size);
		
		setSize(size2);
		setPosition(new Vector2(0, game.screen.getSize().y*0.4-getSize().y*0.5));
		
		//back
		{
			ImageNode node = new ImageNode(game, "wheel_popup", view);
			node.image.setScaleType(ScaleType.FIT_XY);
			node.setPosition(new Vector2(0,0));
			node.setSize(getSize());
			node.image.setZ(game.panels.zLayer);
			node.setParent(this);
			children2.add(node);
			
			//exit button
			ImageNode exitButton = new ImageNode(game, "btn_exit", view);
			exitButton.image.setScaleType(ScaleType.FIT_XY);
			exitButton.setSize(new Vector2(size2.x*0.13, size2.x*0.13));
			exitButton.setPosition(new Vector2(size2.x*0.53-exitButton.getSize().x*0.5, size2.y*0.5-exitButton.getSize().y*0.5));
			exitButton.image.setTranslationZ(game.panels.zLayer+1);
			exitButton.setParent(this);
			exitButton.image.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							closePanel();
						}
					});
			children2.add(exitButton);
		}
		
		//titile1
		{
			TextNode title = new TextNode(game, view, ChestType.TITLE);
			title.setParent(this);
			title.setSize(new Vector2(size2.x*0.60, size2.x*0.12));
			title.setPosition(new Vector2(0, size2.y*0.46));
			title.setText("Lucky Chests");
			title.label.setTranslationZ(game.panels.zLayer+1);
			children2.add(title);
		}
		
		//titile2
		{
			TextNode title = new TextNode(game, view, ChestType.SUBTITLE);
			title.setParent(this);
			title.setSize(new Vector2(size2.x*0.70, size2.x*0.06));
			title.setPosition(new Vector2(0, size2.y*0.375));
			title.setText("pick your chests");
			title.label.setTranslationZ(game.panels.zLayer+1);
			children2.add(title);
		}
		
		//grid
		for(int x=0;x<3;x++)
		{
			for(int y=0;y<3;y++)
			{
				ChestSlot slot = new ChestSlot();
				slots.add(slot);
				// Columns sit 0.27 widths apart with a small shift, so x values 0, 1 and 2 give
				// -0.275, -0.005 and 0.265 of the width, and rows y 0, 1 and 2 give 0.30, 0.03 and
				// -0.24. The outer loop is the column, so slots are stored column by column.
				double baseX = -size2.x*0.27+size2.x*0.27*x-0.005*size2.x;
				double baseY = size2.x*0.27-size2.x*0.27*y+0.030*size2.x;
				double s = size2.x*0.26;
				ImageNode slotImage = new ImageNode(game,"ui_square", view);
				slotImage.setSize(new Vector2(s,s));
				slotImage.setPosition(new Vector2(baseX, baseY));
				slotImage.image.setTranslationZ(game.panels.zLayer+1);
				slotImage.setParent(this);
				children2.add(slotImage);
				
				slotImage.image.setOnClickListener(
						new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// Each listener captures its own slot, so a tap opens that chest
								// without any index lookup.
								openSlot(slot);
							}
						});
				
				//closed il
				ImageNode closedImage = new ImageNode(game, "chest_close", view);
				closedImage.setSize(new Vector2(s*0.75,s*0.90));
				closedImage.setPosition(new Vector2(baseX, baseY));
				closedImage.image.setTranslationZ(game.panels.zLayer+2);
				closedImage.setParent(this);
				children2.add(closedImage);
				
				slot.closedImage = closedImage;
				
				//open il
				ImageNode openImage = new ImageNode(game, "chest_open", view);
				openImage.setSize(new Vector2(s*0.75,s*0.90));
				openImage.setPosition(new Vector2(baseX, baseY));
				openImage.image.setTranslationZ(game.panels.zLayer+2);
				// Multiplying by 200 of 255 darkens the opened chest to about 78% of its
				// brightness.
				openImage.image.setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.MULTIPLY);
				openImage.setParent(this);
				children2.add(openImage);
				
				// Only open-state nodes go into items; the closed image is kept apart because
				// ChestSlot.refresh shows it in the opposite case.
				slot.items.add(openImage);
				
				//rectangle
				ImageNode rectangle = new ImageNode(game, "violet_rect", view);
				rectangle.image.setScaleType(ScaleType.FIT_XY);
				rectangle.setSize(new Vector2(s*0.90,s*0.4));
				rectangle.setPosition(new Vector2(baseX, baseY-s*0.25));
				rectangle.image.setTranslationZ(game.panels.zLayer+3);
				rectangle.setParent(this);
				children2.add(rectangle);
				
				slot.items.add(rectangle);
				
				//text
				TextNode text = new TextNode(game, view, -1);
				text.setParent(rectangle);
				text.setSize(new Vector2(rectangle.getSize().x*0.60, rectangle.getSize().y*0.60));
				text.setPosition(new Vector2(rectangle.getSize().x*0.1, rectangle.getSize().y*0.05));
				text.setText("300");
				text.label.setTranslationZ(game.panels.zLayer+4);
				children2.add(text);
				
				slot.items.add(text);
				slot.label = text;
				
				//coin image
				ImageNode coinImage = new ImageNode(game, "coin", view);
				coinImage.image.setScaleType(ScaleType.FIT_XY);
				coinImage.setSize(new Vector2(rectangle.getSize().y*0.60,rectangle.getSize().y*0.60));
				coinImage.setPosition(new Vector2(rectangle.getSize().x*-0.25, text.getPosition().y));
				coinImage.image.setTranslationZ(game.panels.zLayer+4);
				coinImage.setParent(rectangle);
				children2.add(coinImage);
				
				slot.items.add(coinImage);
			}
		}
		
		//green button
		{
			ImageNode node = new ImageNode(game, "btn_green", view);
			node.image.setScaleType(ScaleType.FIT_XY);
			node.setSize(new Vector2(size2.x*0.155*3, size2.x*0.155));
			// The green key row and the blue ad button have the same size and position;
			// refreshButtons makes exactly one of the two groups visible.
			node.setPosition(new Vector2(0, size2.y*-0.48+node.getSize().y*0.7));
			node.image.setTranslationZ(game.panels.zLayer+1);
			node.setParent(this);
			children2.add(node);
			
			keyButtons.add(node);
			
			for(int x=0;x<3;x++)
			{
				ImageNode key = new ImageNode(game,"key", view);
				key.setSize(new Vector2(node.getSize().y*0.80, node.getSize().y*0.80));
				// Keys sit at -0.25, 0 and +0.25 of the button width, and their index is compared
				// with picksLeft for dimming in refreshButtons.
				key.setPosition(new Vector2(node.getSize().x*-0.25+node.getSize().x*0.25*x, node.getSize().y*0.05));
				key.image.setTranslationZ(game.panels.zLayer+2);
				key.setParent(node);
				children2.add(key);
				
				keyButtons.add(key);
				keys.add(key);
			}
		}
		
		//blue button
		{
			ImageNode node = new ImageNode(game, "btn_blue", view);
			node.image.setScaleType(ScaleType.FIT_XY);
			node.setSize(new Vector2(size2.x*0.155*3, size2.x*0.155));
			node.setPosition(new Vector2(0, size2.y*-0.48+node.getSize().y*0.7));
			node.image.setTranslationZ(game.panels.zLayer+1);
			node.setParent(this);
			node.image.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							claimReward();
						}
					});
			children2.add(node);
			
			freeButtons.add(node);
			
			//free label
			TextNode freeLabel = new TextNode(game, view, ChestType.FREE);
			freeLabel.setMaxLines(1);
			freeLabel.setParent(node);
			freeLabel.setSize(new Vector2(node.getSize().x*0.41, node.getSize().y*0.5));
			freeLabel.setPosition(new Vector2(node.getSize().x*-0.26, node.getSize().y*0.05));
			freeLabel.setText("Free");
			freeLabel.label.setTranslationZ(game.panels.zLayer+2);
			children2.add(freeLabel);
			freeButtons.add(freeLabel);
			
			for(int x=0;x<3;x++)
			{
				ImageNode keyG = new ImageNode(game,"key", view);
				keyG.setSize(new Vector2(node.getSize().y*0.80, node.getSize().y*0.80));
				keyG.setPosition(new Vector2(node.getSize().x*(0.02+0.1*x), node.getSize().y*0.05));
				keyG.image.setTranslationZ(game.panels.zLayer+2);
				keyG.setParent(node);
				children2.add(keyG);
				
				freeButtons.add(keyG);
			}
			
			//ad
			ImageNode adImage = new ImageNode(game,"ad", view);
			adImage.setParent(node);
			adImage.setSize(new Vector2(node.getSize().y*0.50,node.getSize().y*0.50));
			adImage.setPosition(new Vector2(node.getSize().x*0.38, node.getSize().y*0.05));
			adImage.image.setTranslationZ(game.panels.zLayer+3);
			children2.add(adImage);
			
			freeButtons.add(adImage);
		}
	}
	
	private void openSlot(ChestSlot c)
	{
		// A tap counts only on a closed chest, with a pick left, while the panel is active; any
		// other tap, including one on an opened chest, does nothing.
		if(c.value==0&&picksLeft!=0&&active)
		{
			// Takes the front prize, so the shuffled values are paid in order; picks and prizes
			// both start at three, which keeps the list non-empty while picks remain.
			int pick = (Integer)prizes.get(0);
			prizes.remove(0);
			c.value = pick;
			game.panels.hud.addCoins(pick);
			
			// Slots are redrawn before the pick count drops and buttons after it, so the key
			// dimming reflects the pick just used.
			refreshSlots();
			picksLeft--;
			refreshButtons();
			
			//play sound
			game.audio.playSound(SoundEvent.REWARD);
		}
	}
	
	private void claimReward()
	{
		if(!isShown())
			return;
		
		// Only an exhausted round leads to an ad; with picks left, or with all nine chests open,
		// the tap returns without a sound.
		if(picksLeft<=0)//show reward video
		{
			boolean allOpened = true;
			for(ChestSlot c:slots)
			{
				if(c.value==0)
					allOpened = false;
			}
			if(allOpened)
				return;
			
			game.audio.playSound(SoundEvent.CLICK);
			game.gameState.tryShowReward(new Runnable() 
			{
				@Override
				public void run() 
				{
					//add 3 attempts
					picksLeft += 3;
					// Three new prizes replace whatever remains, and the grid is not reset, so
					// opened chests keep their values; opening all nine takes the free round plus
					// two rewarded rounds.
					generatePrizes();
					refreshButtons();
				}
			});
		}
	}
	
	private void refreshSlots()
	{
		for(ChestSlot c:slots)
			c.refresh();
	}
	
	private void refreshButtons()
	{
		boolean allOpened = true;
		for(ChestSlot c:slots)
		{
			if(c.value==0)
				allOpened = false;
		}
		
		// The ad group shows only when picks are used up, some chest is still closed and a reward
		// is ready; otherwise the key row shows, even when no reward is loaded yet.
		boolean showAdButton = picksLeft<=0&&!allOpened&&game.gameState.isRewardReady();
		
		for(SceneNode s:freeButtons)
			s.setVisible(showAdButton);
		for(SceneNode s:keyButtons)
			s.setVisible(!showAdButton);
		
		for(int x=0;x<3;x++)
		{
			// Keys at or above picksLeft are dimmed to 50 of 255: with one pick left, key 0 stays
			// at full brightness and keys 1 and 2 darken; at zero, all three darken.
			if(x>=picksLeft)
				keys.get(x).image.setColorFilter(Color.argb(255, 50, 50, 50), PorterDuff.Mode.MULTIPLY);
			else
				keys.get(x).image.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
		}
	}
	
	void generatePrizes()
	{
		ArrayList tempList = new ArrayList();
		// Three prizes come from separate ranges, 100 to 199, 10 to 29 and 20 to 49, because
		// flooring a value below the upper bound drops the fraction.
		tempList.add((int)Math.floor(100+Math.random()*100));
		tempList.add((int)Math.floor(10+Math.random()*20));
		tempList.add((int)Math.floor(20+Math.random()*30));
		
		prizes = new ArrayList();
		// Each pass moves one random remaining element, giving a uniform shuffle: with [150, 12,
		// 33] and a first draw of 0.7, the index is floor(2.1) = 2, so 33 moves to the front of
		// prizes.
		while(tempList.size()>0)
		{
			int pickNum = (int)Math.floor(Math.random()*tempList.size());
			prizes.add(tempList.get(pickNum));
			tempList.remove(pickNum);
		}
	}
	
	private ArrayList<ChestSlot> slots = new ArrayList<>();
	private ArrayList<ImageNode> keys = new ArrayList<>();
	private ArrayList<SceneNode> freeButtons = new ArrayList<>();
	private ArrayList<SceneNode> keyButtons = new ArrayList<>();
	
	@Override
	public void update(double t)
	{
		super.update(t);
		refreshReadiness();
	}
	
	private boolean active = false;
	/**
	 * Starts true and changes only when readiness changes, so refreshReadiness calls
	 * refreshButtons once per switch rather than every frame.
	 */
	private boolean adReady = true;
	private int picksLeft;
	@Override
	public void refreshReadiness()
	{
		boolean ready = game.gameState.isRewardReady();
		// Changes are ignored while picks remain or the panel is not open, and adReady is left as
		// it was, so a change noticed later still triggers a refresh.
		if(adReady!=ready&&open&&picksLeft<=0)
		{
			adReady = ready;
			refreshButtons();
		}
	}
	
	@Override
	public boolean isShown()
	{
		// active is set in show and cleared in closePanel, so this is false once closing starts.
		return active&&super.isShown();
	}
	
	@Override
	public void closePanel()
	{
		// Clearing active before popping makes isShown false, so a second tap during closing
		// returns here.
		if(!isShown())
			return;
		game.audio.playSound(SoundEvent.CLICK);
		active = false;
		// Calls hideChildren on the coin counter that show displayed, then clears buying so the
		// counter's isShown no longer rejects taps for that reason.
		game.panels.hud.hideChildren();
		
		// Undoes the buying flag set in show.
		game.panels.hud.buying = false;
		game.panels.popPanel();
	}
	
	@Override
	public void show()
	{
		// Set before super.show, so isShown can read true as soon as the base show runs.
		active = true;
		super.show();
		
		game.panels.hud.show();
		// The counter's show runs first and refreshes its total; then buying makes its isShown
		// false, so tapping the counter does not open the buy-coins panel over the chests.
		game.panels.hud.buying = true;
		
		//reset all
		for(ChestSlot c:slots)
			c.value = 0;
		refreshSlots();
		
		picksLeft = 3;
		generatePrizes();
		refreshButtons();
	}
	
	/**
	 * Groups one chest's nodes; value is 0 while the chest is closed and holds the won prize
	 * afterwards.
	 */
	public class ChestSlot
	{
		public ImageNode closedImage;
		public TextNode label;
		public int value = 0;
		public ArrayList<SceneNode> items = new ArrayList<>();
		
		public void refresh()
		{
			// A closed slot shows only the chest_close image, while an opened one hides it and
			// shows the open chest, strip, label and coin.
			closedImage.setVisible(value==0);
			label.setText(Integer.toString(value));
			
			for(SceneNode s:items)
			{
				s.setVisible(value>0);
			}
		}
	}
}

/*
 * A popup holding a prize wheel, an exit button and a spin button, all laid out from one size
 * taken from the screen. show resets it to an unspun wheel and shows the HUD in buying mode. spin
 * picks a prize and starts a three-second countdown. update turns the wheel each frame from that
 * countdown and pays out once when the countdown reaches zero. closePanel hides the HUD again, and
 * spun allows only one spin per showing.
 */
package app.popup;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;

import ads.GameContext;
import app.wordgame.SoundEvent;
import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

/**
 * A prize wheel with one spin per showing. Spin picks a prize, turns the wheel for three seconds
 * so that the prize's sector ends at the top, then adds the coins.
 */
public class WheelPanel extends BasePanel
{
	/**
	 * Coin prizes, one for each wheel sector in sector order; each sector spans 360 divided by the
	 * count, which is 60 degrees for six.
	 */
	public final static int prizes[] = {50, 100, 150, 200, 300, 500};
	
	ImageNode wheel;
	TextNode spinLabel;
	int prize;
	double spinTime = 0;
	double angle = 0;
	boolean spun = false;
	
	public WheelPanel(GameContext game)
	{
		super(game);
		
		view = game.screen.getLayer();
		// The panel is 0.9 of the screen width or half the screen height, whichever is smaller,
		// and is 1.25 times as tall as it is wide; e.g. a 1000 by 1600 screen gives a panel 800
		// wide and 1000 tall.
		double size = Math.min(game.screen.getSize().x*0.9, game.screen.getSize().y*0.5);
		Vector2 size2 = new Vector2(size, 1.25*size);
		
		setSize(size2);
		setPosition(new Vector2(0, game.screen.getSize().y*0.4-getSize().y*0.5));
		
		//back
		ImageNode back = new ImageNode(game, "wheel_popup", view);
		back.image.setScaleType(ScaleType.FIT_XY);
		back.setSize(getSize());
		back.image.setZ(game.panels.zLayer);
		back.setParent(this);
		children2.add(back);
		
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
		
		//title
		TextNode title = new TextNode(game, view, -1);
		title.setParent(this);
		title.setSize(new Vector2(size2.x*0.60, size2.x*0.12));
		title.setPosition(new Vector2(0, size2.y*0.46));
		title.setText("Lucky Wheel");
		title.label.setTranslationZ(game.panels.zLayer+1);
		children2.add(title);
		
		//wheel
		wheel = new ImageNode(game, "wheel", view);
		wheel.image.setScaleType(ScaleType.FIT_XY);
		wheel.setSize(new Vector2(size2.x*0.8, size2.x*0.8));
		wheel.setPosition(new Vector2(0, size2.y*0.05));
		wheel.image.setTranslationZ(game.panels.zLayer+1);
		wheel.setParent(this);
		children2.add(wheel);
		
		//spin button
		ImageNode button = new ImageNode(game, "btn_green", view);
		button.image.setScaleType(ScaleType.FIT_XY);
		button.setSize(new Vector2(size2.x*0.155*3, size2.x*0.155));
		button.setPosition(new Vector2(0, size2.y*-0.48+button.getSize().y*0.7));
		button.image.setTranslationZ(game.panels.zLayer+1);
		button.setParent(this);
		button.image.setOnClickListener(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						spin();
					}
				});
		children2.add(button);
		
		spinLabel = new TextNode(game, view, -1);
		spinLabel.setParent(button);
		spinLabel.setSize(new Vector2(button.getSize().x*0.6, button.getSize().y*0.6));
		spinLabel.setPosition(new Vector2(0, button.getSize().y*0.05));
		spinLabel.setText("SPIN");
		spinLabel.label.setTranslationZ(game.panels.zLayer+2);
		children2.add(spinLabel);
	}
	
	private void spin()
	{
		// Clicks are ignored while the panel is hidden, and after the one spin of this showing.
		if(!isShown()||spun)
			return;
		spun = true;
		game.audio.playSound(SoundEvent.CLICK);
		
		// Math.random is always below 1, so index runs from 0 to 5 with equal chance.
		int index = (int)Math.floor(Math.random()*prizes.length);
		prize = prizes[index];
		// Five whole turns, then back by the prize's sector so it stops at the top.
		angle = 360*5-360.0*index/prizes.length;
		spinTime = 3;
	}
	
	@Override
	public void update(double t)
	{
		super.update(t);
		// Nothing to do before a spin starts or after it has finished.
		if(spinTime<=0)
			return;
		
		// Clamping at 0 lets the payout check below see exactly 0 on the last frame. The early
		// return above then skips every later frame, so the prize is paid once.
		spinTime = Math.max(0, spinTime-t);
		// Eases out: the part of the turn left falls with the cube of the time left.
		double left = spinTime/3;
		// Halfway through, left is 0.5 and the wheel stands at 0.875 of angle; at the end left is
		// 0 and the wheel stops exactly at angle.
		wheel.setRotation(angle*(1-left*left*left));
		if(spinTime==0)
		{
			game.panels.hud.addCoins(prize);
			spinLabel.setText("+"+prize);
			game.audio.playSound(SoundEvent.REWARD);
		}
	}
	
	@Override
	public void closePanel()
	{
		if(!isShown())
			return;
		game.panels.hud.hideChildren();
		// Undoes the buying flag that show set on the HUD.
		game.panels.hud.buying = false;
		super.closePanel();
	}
	
	@Override
	public void show()
	{
		super.show();
		game.panels.hud.show();
		game.panels.hud.buying = true;
		
		// Every showing starts unspun at rotation 0, so a reopened panel allows a new spin.
		spun = false;
		spinTime = 0;
		wheel.setRotation(0);
		spinLabel.setText("SPIN");
	}
}

/*
 * Builds a fixed new-version notice with a title, a two-line description and an Update button that
 * opens the app's store page. The button tries the store's own link scheme first and falls back to
 * a web address, and the panel has no exit button.
 */
package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView.ScaleType;

import ads.GameContext;
import scene.ImageNode;
import scene.TextNode;
import scene.Vector2;

public class UpdatePopup extends BasePanel
{
	
	public UpdatePopup(GameContext game)
	{
		super(game);
		
		view = game.screen.getLayer();
		double size = game.screen.getSize().x*0.9;
		size = Math.min(size, game.screen.getSize().y*0.5);
		// Width is 90% of the screen capped at half the screen height, as in the chest popup, and
		// height is 0.8 of that width.
		Vector2 size2 = new Vector2(size, size*0.8);
		
		setSize(size2);
		
		//back
		{
			ImageNode node = new ImageNode(game, "popup_2", view);
			node.image.setScaleType(ScaleType.FIT_XY);
			node.setPosition(new Vector2(0,0));
			node.setSize(getSize());
			node.image.setZ(game.panels.zLayer);
			node.setParent(this);
			children2.add(node);
			
			//upgrade text
			TextNode title = new TextNode(game, view, -1);
			title.setParent(this);
			title.setSize(new Vector2(size2.x*0.60, size2.x*0.12));
			title.setPosition(new Vector2(0, size2.y*0.43));
			title.setText("New Version");
			title.label.setTranslationZ(game.panels.zLayer+1);
			children2.add(title);
			
			//description
			TextNode desc = new TextNode(game, view, -1);
			desc.setParent(this);
			desc.setSize(new Vector2(size2.x*0.80, size2.x*0.20));
			desc.setPosition(new Vector2(0, size2.y*0.1));
			desc.setText("There is a new\nversion available");
			desc.label.setTranslationZ(game.panels.zLayer+1);
			children2.add(desc);
			
			//button
			ImageNode btn = new ImageNode(game, "btn_green", view);
			btn.image.setScaleType(ScaleType.FIT_XY);
			btn.setSize(new Vector2(size2.x*0.155*3, size2.x*0.155));
			btn.setPosition(new Vector2(0, size2.y*-0.46+btn.getSize().y*0.7));
			btn.image.setTranslationZ(game.panels.zLayer+1);
			btn.setParent(this);
			
			btn.image.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							openStore();
						}
					});
			
			children2.add(btn);
			
			//update label
			TextNode updateLabel = new TextNode(game, view, -1);
			updateLabel.setParent(this);
			updateLabel.setSize(new Vector2(btn.getSize().x*0.60, btn.getSize().y*0.60));
			// The label is a sibling of the button, not its child, so it copies the button's
			// position and moves up by 5% of the button height.
			updateLabel.setPosition(new Vector2(btn.getPosition().x, btn.getPosition().y+btn.getSize().y*0.05));
			updateLabel.setText("Update");
			updateLabel.label.setTranslationZ(game.panels.zLayer+2);
			children2.add(updateLabel);
		}
	}
	
	private void openStore()
	{
		try
		{
			// The market scheme is tried first; startActivity throws when no activity handles the
			// intent, and the catch then tries the web address.
			game.activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.wordsearch")));
		}
		catch(Exception e)
		{
			try
			{
				game.activity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.wordsearch")));
			}
			catch(Exception n){}
		}
	}
	
	@Override
	public void closePanel()
	{
		
	}
}

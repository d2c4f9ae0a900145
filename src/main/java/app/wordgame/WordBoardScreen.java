/*
 * Drives a word-search board screen: a header with a score counter, level labels and a word bank;
 * a bar of booster buttons; and a grid of letter tiles, with rounded line nodes drawn under the
 * current swipe and under solved words. The widgets are built once by buildLayout, which showBoard
 * or hideBoard call lazily. setWordGrid then fills a level, and layoutWordSlots places the bank
 * labels. highlightWord follows the player's swipe, and completeWord marks a found word; once
 * every word is solved, completeWord chains animations that end in host.completeLevel. Line nodes
 * move between a free pool and a cache keyed by rounded pixel length, and update is expected once
 * per frame to ease the score, advance sweep slides and refresh the gift button.
 */
package app.wordgame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ads.ChestType;
import ads.GameContext;

import app.popup.BoosterPopup;
import app.popup.PanelManager;

import scene.ImageNode;
import scene.RelativeNode;
import scene.SceneNode;
import scene.TextNode;
import scene.Vector2;

/**
 * Renders the gameplay board: the letter grid, word bank, swipe line feedback
 * and the booster buttons.
 *
 * {@link #mode} is 1 while the board is shown ({@link #showBoard()}) and
 * 0 while it is hidden ({@link #hideBoard()}).
 */
public class WordBoardScreen extends SceneNode
{
	/**
	 * Taken from host.context in the constructor; supplies audio, storage, panels, screen metrics
	 * and the activity's resources to every method here.
	 */
	private GameContext gameContext;
	/**
	 * Parent of the letter tiles, separators and line nodes; it is null until buildLayout runs, so
	 * createTileGrid, setWordGrid and obtainPoolTile need the layout built first.
	 */
	public ImageNode gridImage;
	/**
	 * Root view that every node is created in; assigned in buildLayout before any builder runs.
	 */
	private ViewGroup parentView;
	private WordGameScreen host;
	private TextNode levelLabel;
	public TextNode levelNumberLabel;
	private TextNode scoreLabel;
	private RelativeNode headerBar;
	private RelativeNode wordBankFrame;
	/**
	 * Word bank TextNodes reused from level to level; after layoutWordSlots, entry i is the label
	 * of wordSlots entry i.
	 */
	private ArrayList bankLabels = new ArrayList();
	/**
	 * Every node that showBoard and hideBoard toggle; an empty list is the sign that buildLayout
	 * hasn't run yet, and showBoard, hideBoard and refreshBoosterLabels all test it.
	 */
	private ArrayList widgets = new ArrayList();
	/**
	 * Bar under the score label; showBoard hides each of its stars.
	 */
	public LetterWheel scoreBar;
	/**
	 * Free height divided by grid width, recomputed by buildLayout and layoutBoard.
	 */
	public double scaleFactor = 1.0;
	/**
	 * Count badges, index 0 to 2 matching the booster0 to booster2 storage keys.
	 */
	private ArrayList boosterLabels = new ArrayList();
	/**
	 * Grid of LetterCell indexed [first][second]; setWordGrid places the first index along x
	 * (growing rightward) and the second along y (falling downward), and the lists only grow, so
	 * cells beyond the current level stay hidden.
	 */
	public ArrayList tileRows = new ArrayList();
	/**
	 * TextNodes of filler cells, those whose letter was empty in the level's grid; the
	 * remove-letter booster picks from here, and completeWord drops any cell that belongs to a
	 * word.
	 */
	private ArrayList unusedTiles = new ArrayList();
	/**
	 * Filler tiles chosen for the shrink effect, either by the remove-letter booster or, once the
	 * level is finished, all remaining fillers.
	 */
	private ArrayList highlightedTiles = new ArrayList();
	/**
	 * Bubble above the grid that holds currentWordLabel and the bankTiles backgrounds.
	 */
	private RelativeNode gridFrame;
	private TextNode currentWordLabel;
	/**
	 * translationZ given to each word bank label.
	 */
	private int baseElevation = 1;

	// line nodes, keyed by their rounded on-screen length
	private HashMap tileCache = new HashMap();
	/**
	 * Free line nodes, each parented to gridImage; obtainPoolTile takes from here and creates a
	 * node when it is empty.
	 */
	private ArrayList tilePool = new ArrayList();
	/**
	 * Line currently drawn under the swipe; it is borrowed from tileCache and stays in it, so
	 * hiding it doesn't free it.
	 */
	private RelativeNode selectedTile;
	/**
	 * Separator images kept between levels; a hidden one counts as free for reuse.
	 */
	private ArrayList separators = new ArrayList();

	/**
	 * Next palette index for a solved word's line; wraps around colors.
	 */
	private int colorIndex;
	/**
	 * Ten Integer colors, shuffled at the end of buildLayout.
	 */
	private ArrayList colors = new ArrayList();
	/**
	 * Fifteen bubble backgrounds of growing width; entry i fits a selection of i + 1 letters.
	 */
	private ArrayList bankTiles = new ArrayList();
	/**
	 * Booster bar; layoutBoard moves it up by the level's board offset.
	 */
	private RelativeNode topBar;
	/**
	 * Replaced by the caller's list in setWordGrid.
	 */
	public ArrayList wordSlots = new ArrayList(); // PlacedWord
	/**
	 * SlideActions queued by buildSweepPairs and advanced in update; only showBoard clears the
	 * list.
	 */
	private ArrayList animations = new ArrayList(); // SlideAction

	private ImageNode giftButton;

	/**
	 * Cells enlarged under the swipe; highlightWord adds the newest cell and drops cells that left
	 * the selection.
	 */
	private ArrayList glowingTiles = new ArrayList(); // LetterCell
	/**
	 * Outstanding sweep callbacks: two are added for each swapped pair and each callback takes one
	 * away, so reaching zero means the sweep is done.
	 */
	public AtomicInteger pendingAnimations = new AtomicInteger();

	private ImageNode noAdsButton;
	/**
	 * Toggled 0/1 by each spin; 1 flips rows, 0 flips columns.
	 */
	int sweepDirection;

	// 1 = board shown, 0 = board hidden
	private int mode = 0;
	// true while the board shows a level
	public boolean ready;

	/**
	 * Score text drawn by update, eased each frame toward targetScore.
	 */
	int displayedScore;
	int targetScore;

	/**
	 * Wires up the back pointers but doesn't build anything yet - layout is
	 * deferred until {@link #buildLayout()} is called.
	 */
	public WordBoardScreen(WordGameScreen host)
	{
		// Nothing is laid out here, and parentView stays null until buildLayout assigns it.
		this.host = host;
		this.gameContext = host.context;

	}

	/**
	 * Builds the bottom bar at min(95% of width, 56.25% of height) wide, which is a 9:16 share of
	 * the height, and one fifth as tall. On a 720x1280 design size that gives min(684, 720) = 684
	 * by 136.8.
	 */
	private void buildBoosterBar()
	{
		Vector2 screenSize = super.getSize();
		double d = Math.min(screenSize.x * .95, screenSize.y * .5625);
		topBar = new RelativeNode(gameContext, parentView);
		topBar.setParent(this);

		topBar.setSize(new Vector2(d, .2 * d));
		// Screen y runs from -height/2 at the bottom edge, so the bar's centre sits 0.55 of its
		// height above that edge.
		topBar.setPosition(new Vector2(0, -.5 * screenSize.y + topBar.getSize().y * .55));
		widgets.add(topBar);
		double topbarHeight = topBar.getSize().y * .98;
		{
			// settings button (top left)
			ImageNode imageNode = new ImageNode(gameContext, "settings_btn", parentView);
			imageNode.image.setScaleType(ImageView.ScaleType.FIT_XY);

			// Settings icon is 80% of the usable bar height, centred 0.55 of its width in from the
			// left end.
			double d2 = topbarHeight * .8;
			imageNode.setSize(new Vector2(d2, d2));

			imageNode.setPosition(new Vector2(-.5 * topBar.getSize().x + imageNode.getSize().x * .55, 0));
			imageNode.image.setTranslationZ(-5);
			imageNode.setParent(topBar);
			imageNode.image.setOnClickListener(new View.OnClickListener()
			{
				/**
				 * Opens the settings panel.
				 */
				@Override
				public void onClick(View view)
				{
					// Every click handler here starts with this gate, so taps are ignored while
					// the host refuses input.
					if ( !host.canAcceptInput() )
						return;
					gameContext.audio.play(SoundEvent.click);
					gameContext.panels.pushPanel(PanelManager.PanelType.settingsPanel);
					gameContext.panels.popPanel();
				}
			});
			widgets.add(imageNode);
		}
		ArrayList arrayList = new ArrayList();
		{
			// booster buttons (center)
			for ( int j = 0; j < 3; j++ )
			{
				String imageName = "spin_btn";

				if ( j == 1 )
					imageName = "hint_btn";

				if ( j == 2 )
					imageName = "remove_letter_btn";

				ImageNode imageNode = new ImageNode(gameContext, imageName, parentView);
				imageNode.setSize(new Vector2(topbarHeight * 1.12, topbarHeight));
				// Slots are topbarHeight apart plus a 0.1 gap per index, shifted right by half the
				// leftover width. With a bar 684 wide and a height of about 134.06, the centres
				// come out at about -154.2, -6.7 and 140.8.
				imageNode.setPosition(new Vector2(-.5 * topBar.getSize().x + topbarHeight * .5 + topbarHeight * j + topbarHeight * .1 * j + (topBar.getSize().x - topbarHeight * 3 - topbarHeight * 3. * .1) * .5, 0));
				imageNode.image.setTranslationZ(-5);
				imageNode.setParent(topBar);
				final int boosterIndex = j;
				// Each button gets its listener set again after the loop, and a View keeps only
				// its last OnClickListener, so the handlers further down are the ones that run.
				imageNode.image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Toast.makeText(gameContext.activity, "booster " + boosterIndex + " clicked", Toast.LENGTH_SHORT).show();
					}
				});
				arrayList.add(imageNode);
				widgets.add(imageNode);
				// Count badge at the button's upper right; its "2" is replaced by
				// refreshBoosterLabels.
				TextNode label = new TextNode(gameContext, parentView, -1, false);
				label.setParent(imageNode);

				double d3 = topbarHeight * .3;
				label.setSize(new Vector2(d3, d3));
				label.setPosition(new Vector2(imageNode.getSize().x * .35 - label.getSize().y * .5, imageNode.getSize().y * -.21 + label.getSize().y * .5));
				label.setText("2");
				label.label.setTranslationZ(-3);
				label.setShadowVisible(false);
				label.label.setShadowLayer(2, 1, 1, gameContext.activity.getResources().getColor(ColorRes.colorSlotA));
				boosterLabels.add(label);
				widgets.add(label);
			}
		}
		((ImageNode)arrayList.get(0)).image.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Spin booster: mirrors the letter grid through {@link #buildSweepPairs()}.
			 * Players without boosters of this kind are sent to the shop.
			 */
			@Override
			public void onClick(View view)
			{
				if ( !host.canAcceptInput() )
					return;
				// Counts are stored under booster0 to booster2, matching the button index and the
				// order of boosterLabels. refreshBoosterLabels reads the same keys.
				int j = gameContext.storage.getInt("booster0");
				// With no boosters stored, the buy panel is preset to this booster and the handler
				// returns without spinning or spending anything.
				if ( j <= 0 )
				{
					PanelManager panelManager = gameContext.panels;
					PanelManager.PanelType panelType = PanelManager.PanelType.buyBoosterPanel;
					BoosterPopup boosterPopup = (BoosterPopup)panelManager.getPanel(panelType);
					boosterPopup.setBoosterLevel(0);
					gameContext.panels.pushPanel(panelType);
					gameContext.panels.popPanel();
					gameContext.audio.play(SoundEvent.click);
					return;
				}
				// The spin starts before the count is written back, and the badge is refreshed
				// from storage afterwards.
				buildSweepPairs();
				gameContext.audio.play(SoundEvent.powerUp);
				j--;
				gameContext.storage.putInt("booster0", j);
				refreshBoosterLabels();
			}
		});
		((ImageNode)arrayList.get(1)).image.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Hint booster: reveals the first word that is neither solved nor
			 * already revealed, by {@link #flashWordSlot}.
			 */
			@Override
			public void onClick(View view)
			{
				if ( !host.canAcceptInput() )
					return;
				int j = gameContext.storage.getInt("booster1");
				if ( j <= 0 )
				{
					PanelManager panelManager1 = gameContext.panels;
					PanelManager.PanelType panelType1 = PanelManager.PanelType.buyBoosterPanel;
					BoosterPopup boosterPopup1 = (BoosterPopup)panelManager1.getPanel(panelType1);
					boosterPopup1.setBoosterLevel(1);
					gameContext.panels.pushPanel(panelType1);
					gameContext.panels.popPanel();
					gameContext.audio.play(SoundEvent.click);
					return;
				}
				// Only the first word that is neither solved nor revealed is shown; if every word
				// is solved or already revealed, the loop ends without sound and nothing is spent.
				for ( int k = 0; k < wordSlots.size(); k++ )
				{
					if ( !((PlacedWord)wordSlots.get(k)).solved && !((PlacedWord)wordSlots.get(k)).revealed )
					{
						flashWordSlot((PlacedWord)wordSlots.get(k));
						gameContext.audio.play(SoundEvent.powerUp);
						j--;
						gameContext.storage.putInt("booster1", j);
						refreshBoosterLabels();
						break;
					}
				}
			}
		});
		((ImageNode)arrayList.get(2)).image.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * Remove-letter booster: marks up to four random filler tiles and
			 * fades them out. Nothing is spent when no filler tile is left.
			 */
			@Override
			public void onClick(View view)
			{
				if ( !host.canAcceptInput() )
					return;
				int j = gameContext.storage.getInt("booster2");
				if ( j <= 0 )
				{
					PanelManager panelManager2 = gameContext.panels;
					PanelManager.PanelType panelType2 = PanelManager.PanelType.buyBoosterPanel;
					BoosterPopup boosterPopup2 = (BoosterPopup)panelManager2.getPanel(panelType2);
					boosterPopup2.setBoosterLevel(2);
					gameContext.panels.pushPanel(panelType2);
					gameContext.panels.popPanel();
					gameContext.audio.play(SoundEvent.click);
					return;
				}

				// mark up to 4 random filler tiles
				boolean removedAny = false;
				for ( int k = 0; k < 4; k++ )
				{
					// This check keeps the do-while from looping forever, because it only runs
					// while some filler isn't marked yet. With 5 fillers and 3 already marked,
					// this click marks the other 2 and the remaining passes do nothing.
					if ( highlightedTiles.size() < unusedTiles.size() )
					{
						int l;
						do
						{
							l = (int)Math.floor(Math.random() * unusedTiles.size());
							// pick another random one, if the current was already highlighted
						}
						while ( highlightedTiles.contains(unusedTiles.get(l)) );
						highlightedTiles.add(unusedTiles.get(l));
						// Runs after each pick; tiles already shrunk below 0.9 scale are skipped,
						// and the rest restart their pulse.
						pulseHighlightedSlots();
						removedAny = true;
					}
				}
				// Every filler tile was already marked, so no booster is spent and no sound plays.
				if ( !removedAny )
					return;
				gameContext.audio.play(SoundEvent.powerUp);
				j--;
				gameContext.storage.putInt("booster2", j);
				refreshBoosterLabels();
			}
		});

		// Gift button sits at the right end of the bar, 0.55 of its width in from the edge.
		giftButton = new ImageNode(gameContext, "gift_box", parentView);
		giftButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
		giftButton.setSize(new Vector2(topbarHeight * .9, topbarHeight * .9));
		giftButton.setPosition(new Vector2(topBar.getSize().x * .5 - giftButton.getSize().x * .55, 0));
		giftButton.image.setTranslationZ(-5);
		giftButton.setParent(topBar);
		giftButton.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onGiftClicked();
			}
		});
		arrayList.add(giftButton);
		widgets.add(giftButton);
		noAdsButton = new ImageNode(gameContext, "no_ads", parentView);
		noAdsButton.setSize(new Vector2(topbarHeight * .8, topbarHeight * .8));
		// Same spot as the gift button; updateGiftVisibility shows no-ads only when the gift
		// button is hidden, so the two never show together.
		noAdsButton.setPosition(giftButton.getPosition());
		noAdsButton.image.setTranslationZ(-5);
		noAdsButton.setParent(topBar);
		noAdsButton.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNoAdsClicked();
			}
		});
		arrayList.add(noAdsButton);
		widgets.add(noAdsButton);
	}

	/**
	 * Builds the top header at min(99% of width, 56.25% of height) wide and 40% of that tall, with
	 * the score counter, level labels and word bank inside it.
	 */
	private void buildHeader()
	{
		Vector2 screenSize = super.getSize();
		double d = Math.min(screenSize.x * .99, screenSize.y * .5625);
		Vector2 frameSize = new Vector2(d, d * .4);
		headerBar = new RelativeNode(gameContext, parentView);
		headerBar.setParent(this);
		headerBar.setSize(frameSize);
		// Top edge of the header lines up with the top of the screen, with 1% of its height to
		// spare.
		headerBar.setPosition(new Vector2(0, screenSize.y * .5 - headerBar.getSize().y * .51));
		widgets.add(headerBar);
		// Shadow radius is 2% of the physical screen width with no offset, which draws an outline
		// around the score text.
		final int outlineFactor = (int)(gameContext.screen.getScreenSize().x * .02);
		{
			// counter
			Vector2 labelSize = new Vector2(frameSize.x * .29, frameSize.x * .08);
			scoreLabel = new TextNode(gameContext, parentView, -1, false);
			scoreLabel.setParent(headerBar);
			scoreLabel.setSize(labelSize);
			scoreLabel.setPosition(new Vector2(0, frameSize.y * .5 - scoreLabel.getSize().y * .55));
			// Placeholder only; update rewrites this text every frame from displayedScore.
			scoreLabel.setText("2735");

			scoreLabel.setShadowVisible(false);
			scoreLabel.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorSlotB));
			scoreLabel.label.setShadowLayer(outlineFactor, 0, 0, gameContext.activity.getResources().getColor(ColorRes.colorSlotC));
			widgets.add(scoreLabel);
			// Bar width is 58% of the header width and its height is 4% of that width.
			Vector2 wheelSize = new Vector2(headerBar.getSize().x * .58, headerBar.getSize().x * .58 * .04);
			scoreBar = new LetterWheel(gameContext);
			scoreBar.setParent(headerBar);
			scoreBar.setSize(wheelSize);
			scoreBar.setPosition(new Vector2(0, scoreLabel.getPosition().y - scoreLabel.getSize().y * .7));
			scoreBar.attach(parentView, widgets);
		}

		{
			// Level caption at the header's upper left, 80% the size of the score label.
			levelLabel = new TextNode(gameContext, parentView, ChestType.BOARD_LEVEL, false);
			levelLabel.setParent(headerBar);
			Vector2 labelSize = new Vector2(scoreLabel.getSize().x * .8, scoreLabel.getSize().y * .8);
			levelLabel.setSize(labelSize);
			levelLabel.setPosition(new Vector2(-.49 * frameSize.x + levelLabel.getSize().x * .5, frameSize.y * .5 - levelLabel.getSize().y * .5));
			levelLabel.setText("level");

			levelLabel.setShadowVisible(false);
			levelLabel.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorSlotB));
			levelLabel.label.setShadowLayer(outlineFactor, 1, 1, gameContext.activity.getResources().getColor(ColorRes.colorSlotC));
			widgets.add(levelLabel);
			levelNumberLabel = new TextNode(gameContext, parentView, -1, false);
			levelNumberLabel.setParent(headerBar);
			levelNumberLabel.setSize(levelLabel.getSize());
			// Number sits under the caption, overlapping it by 10% of its height.
			levelNumberLabel.setPosition(new Vector2(levelLabel.getPosition().x, levelLabel.getPosition().y - levelNumberLabel.getSize().y * .9));
			levelNumberLabel.setText("16");

			levelNumberLabel.setShadowVisible(false);
			levelNumberLabel.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorSlotB));
			levelNumberLabel.label.setShadowLayer(outlineFactor, 1, 1, gameContext.activity.getResources().getColor(ColorRes.colorSlotC));
			widgets.add(levelNumberLabel);
		}
		{
			// wordBankImg
			double d3 = levelNumberLabel.getPosition().y - levelNumberLabel.getSize().y * .51;
			double d4 = frameSize.y * .5 + d3;
			ImageNode newNode = new ImageNode(gameContext, "word_bank", parentView);
			newNode.image.setScaleType(ImageView.ScaleType.FIT_XY);
			newNode.setParent(headerBar);
			newNode.setSize(new Vector2(frameSize.x, d4 * 1.15));
			// Bank image is anchored near the header's bottom edge, its centre 40% of its height
			// above it.
			newNode.setPosition(new Vector2(0, frameSize.y * -.5 + newNode.getSize().y * .4));
			newNode.image.setTranslationZ(-6);
			widgets.add(newNode);
			TextNode label = new TextNode(gameContext, parentView, ChestType.WORDS, false);
			label.setParent(newNode);
			label.setSize(new Vector2(newNode.getSize().x * .5, newNode.getSize().y * .2));
			label.setPosition(new Vector2(0, newNode.getSize().y * .46 - label.getSize().y * .52));
			label.setText("Words");

			label.setShadowVisible(false);

			label.label.setShadowLayer(2, 1, 1, gameContext.activity.getResources().getColor(ColorRes.colorSlotA));
			widgets.add(label);
			// Area under the "Words" title where layoutWordSlots places the labels; it isn't in
			// widgets, so show and hide reach only the labels inside it.
			wordBankFrame = new RelativeNode(gameContext, parentView);
			wordBankFrame.setParent(newNode);
			wordBankFrame.setSize(new Vector2(newNode.getSize().x * .96, newNode.getSize().y * .88 - label.getSize().y * 1.5));
			wordBankFrame.setPosition(new Vector2(0, label.getPosition().y - label.getSize().y * .6 - wordBankFrame.getSize().y * .5));

		}
	}

	/**
	 * Takes a line node from the pool, creating one when the pool is empty,
	 * and gives it a rounded background sized to the grid's tiles.
	 */
	private RelativeNode obtainPoolTile()
	{
		// A new node is created whenever the pool is empty, so this never returns null.
		if ( tilePool.size() == 0 )
		{
			// add more tiles to be used later
			RelativeNode relativeNode = new RelativeNode(gameContext, parentView);
			relativeNode.setParent(gridImage);
			relativeNode.setVisible(false);
			relativeNode.layout.setTranslationZ(-3);
			tilePool.add(relativeNode);
		}

		RelativeNode relativeNode = (RelativeNode)tilePool.get(0);
		tilePool.remove(relativeNode);
		// Tile width converted from design units to physical pixels, used as the corner radius: a
		// 44-unit tile on a 720-unit design width and a 1080 px screen gives 66 px. tileRows must
		// already hold cell [0][0].
		double radius = ((LetterCell)((ArrayList)tileRows.get(0)).get(0)).view.getSize().x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x;
		relativeNode.layout.setBackground(host.createRoundedDrawable(radius, gameContext.activity.getResources().getColor(ColorRes.colorTile)));


		return relativeNode;
	}

	/**
	 * Mirrors the letter grid. Each call alternates between flipping rows and
	 * flipping columns: every tile slides to its mirrored cell across the last
	 * visible row or column. Once every queued {@link SlideAction} has
	 * finished, the lines of solved words are drawn again.
	 */
	private void buildSweepPairs()
	{
		// hide the lines of solved words while the tiles move
		for ( int i = 0; i < wordSlots.size(); i++ )
		{
			if ( ((PlacedWord)wordSlots.get(i)).solved )
			{
				((PlacedWord)wordSlots.get(i)).line.setVisible(false);
			}
		}

		// The first spin after construction gives 1, a row flip.
		sweepDirection = (sweepDirection + 1) % 2;
		// Finds the highest occupied index in each direction, so the mirror axis is the occupied
		// part of the grid and not the full 15x15 pool.
		int biggestRow = 0;
		int biggestColumn = 0;
		for ( int row = 0; row < tileRows.size(); row++ )
		{
			for ( int column = 0; column < ((ArrayList)tileRows.get(row)).size(); column++ )
			{
				if ( ((LetterCell)((ArrayList)tileRows.get(row)).get(column)).view.visible )
				{
					biggestRow = Math.max(biggestRow, row);
					biggestColumn = Math.max(biggestColumn, column);
				}
			}
		}
		// pair each tile in the first half with its mirror in the second half

		if ( sweepDirection == 1 )
		{
			// With biggestRow 4, rows 0, 1 and 2 pair with 4, 3 and 2; the middle row pairs with
			// itself, so two slides start and end at the same spot and still count two callbacks.
			for ( int row = 0; row <= (int)(biggestRow * .5); row++ )
			{
				for ( int column = 0; column <= biggestColumn; column++ )
				{
					final int finalRow2 = row;
					final int finalColumn2 = column;
					final int mirrorRow = biggestRow - row;
					final LetterCell from = (LetterCell)((ArrayList)tileRows.get(row)).get(column);
					final LetterCell to = (LetterCell)((ArrayList)tileRows.get(mirrorRow)).get(column);

					// Start delay grows by .05 per column, so columns start one after another.
					animations.add(new SlideAction(from.view, from.view.getPosition(), to.view.getPosition(), column * .05, new Runnable()
					{
						public void run()
						{
							// Each callback writes the moved cell into the slot it reached and
							// updates its row, so tileRows matches the screen again.
							placeTileByRow(mirrorRow, finalColumn2, from);
						}
					}));
					animations.add(new SlideAction(to.view, to.view.getPosition(), from.view.getPosition(), column * .05, new Runnable()
					{
						public void run()
						{
							placeTileByRowMirror(finalRow2, finalColumn2, to);
						}
					}));

					// Counted per pair, so the last of the 2N callbacks brings the counter back to
					// zero.
					pendingAnimations.addAndGet(2);
				}
			}
		}
		else
		{
			// Column flip; with biggestColumn 5, columns 0, 1 and 2 pair with 5, 4 and 3, and the
			// delay now grows per row.
			for ( int row = 0; row <= biggestRow; row++ )
			{
				for ( int column = 0; column <= (int)(biggestColumn * .5); column++ )
				{
					final int finalColumn3 = column;
					final int mirrorColumn = biggestColumn - column;
					final int finalRow3 = row;
					final LetterCell from = (LetterCell)((ArrayList)tileRows.get(row)).get(column);
					final LetterCell to = (LetterCell)((ArrayList)tileRows.get(row)).get(mirrorColumn);

					animations.add(new SlideAction(from.view, from.view.getPosition(), to.view.getPosition(), row * .05, new Runnable()
					{
						public void run()
						{
							placeTileByColumn(finalRow3, mirrorColumn, from);
						}
					}));
					animations.add(new SlideAction(to.view, to.view.getPosition(), from.view.getPosition(), row * .05, new Runnable()
					{
						public void run()
						{
							placeTileByColumnMirror(finalRow3, finalColumn3, to);
						}
					}));

					pendingAnimations.addAndGet(2);
				}
			}
		}
	}

	/**
	 * Puts the bubble at the grid's top edge, raised by a quarter of its own height.
	 */
	private void layoutGridFrame()
	{
		gridFrame.setPosition(new Vector2(0, gridImage.getSize().y * .5 + gridFrame.getSize().y * .25));
	}

	/**
	 * Fifth step of the end-of-level chain started in completeWord; row is an index into wordSlots
	 * and column an index into that word's cells, not tileRows.
	 */
	private void pulseTileUp(int row, int column)
	{
		final int tileRow = row;
		final int column2 = column;
		((LetterCell)((PlacedWord)wordSlots.get(row)).cells.get(column)).view.label.animate().scaleY(1.3F).scaleX(1.3F).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				pulseAndNotify(tileRow, column2);
			}
		}).start();
	}

	/**
	 * Fourth step: back to normal size, then the next enlargement.
	 */
	private void pulseTileDown(int row, int column)
	{
		final int tileRow = row;
		final int column2 = column;
		((LetterCell)((PlacedWord)wordSlots.get(row)).cells.get(column)).view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				pulseTileUp(tileRow, column2);
			}
		}).start();
	}

	/**
	 * Third step: enlarges again after the first shrink.
	 */
	private void pulseTileUpAgain(int row, int column)
	{
		final int tileRow = row;
		final int column2 = column;
		((LetterCell)((PlacedWord)wordSlots.get(row)).cells.get(column)).view.label.animate().scaleY(1.3F).scaleX(1.3F).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				pulseTileDown(tileRow, column2);
			}
		}).start();
	}

	/**
	 * Second step: the setStartDelay(0) clears the 1100 ms delay the first step used, since a
	 * view's animator keeps its settings between runs.
	 */
	private void pulseTileDownStart(int row, int column)
	{
		final int tileRow = row;
		final int column2 = column;
		((LetterCell)((PlacedWord)wordSlots.get(row)).cells.get(column)).view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(500L).setStartDelay(0).withEndAction(new Runnable()
		{
			public void run()
			{
				pulseTileUpAgain(tileRow, column2);
			}
		}).start();
	}

	/**
	 * Returns the bank label to normal size after completeWord's delayed 1.3 enlargement.
	 */
	private static void resetSlotScale(PlacedWord word)
	{
		word.label.label.animate().scaleY(1.0F).scaleX(1.0F).setStartDelay(0).setDuration(300L).start();
	}

	/**
	 * Returns one word tile from its 1.4 enlargement.
	 */
	private static void resetTileScale(PlacedWord word, int cellIndex)
	{
		((LetterCell)word.cells.get(cellIndex)).view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(300L).setStartDelay(0L).start();
	}

	/**
	 * Returns the word line from its 1.2 by 1.05 stretch.
	 */
	private static void resetLineScale(PlacedWord word)
	{
		word.line.layout.animate().scaleY(1.0F).scaleX(1.0F).setDuration(500L).start();
	}

	private void notifyHost()
	{
		// Reached once for each tile of each word when the end chain finishes.
		host.completeLevel();
	}

	/**
	 * Last step of the chain: shrinks the tile back, then calls the host.
	 */
	private void pulseAndNotify(int tileRow, int column)
	{
		((LetterCell)((PlacedWord)wordSlots.get(tileRow)).cells.get(column)).view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				notifyHost();
			}
		}).start();
	}

	/**
	 * A cell still under the swipe eases back over 150 ms; a cell that highlightWord already
	 * dropped is snapped to normal size at once.
	 */
	private void settleTile(LetterCell letter)
	{
		if ( glowingTiles.contains(letter) )
		{
			letter.view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(150).start();
		}
		else
		{
			letter.view.label.setScaleX(1.0F);
			letter.view.label.setScaleY(1.0F);
		}
	}

	/**
	 * Only the first cell is reset, matching flashWordSlot, which only enlarges the first cell.
	 */
	private static void settleWord(ArrayList cells)
	{
		((LetterCell)cells.get(0)).view.label.animate().scaleY(1.0F).scaleX(1.0F).setDuration(300L).start();
	}

	/**
	 * Animation finish callbacks for the sweep. Every time a {@link SlideAction}
	 * reports that a tile has settled into its new cell we call one of these,
	 * update the logical grid, decrement the pending counter and, once it
	 * hits zero, complete every solved word again so its line gets drawn.
	 */
	private void placeTileByRow(int row, int column, LetterCell target)
	{
		((ArrayList)tileRows.get(row)).set(column, target);
		// A row flip keeps the column, so only the row field changes.
		target.row = row;
		pendingAnimations.getAndDecrement();
		// The last callback reruns completeWord on every solved word, which redraws its line at
		// the new tile positions, takes the next palette color and replays the enlargement
		// effects.
		if ( pendingAnimations.get() == 0 )
		{
			for ( int l = 0; l < wordSlots.size(); l++ )
				if ( ((PlacedWord)wordSlots.get(l)).solved )
					completeWord((PlacedWord)wordSlots.get(l));
		}
	}

	private void placeTileByRowMirror(int row, int column, LetterCell target)
	{
		((ArrayList)tileRows.get(row)).set(column, target);
		target.row = row;
		pendingAnimations.getAndDecrement();
		if ( pendingAnimations.get() == 0 )
		{
			for ( int l = 0; l < wordSlots.size(); l++ )
				if ( ((PlacedWord)wordSlots.get(l)).solved )
					completeWord((PlacedWord)wordSlots.get(l));
		}
	}

	private void placeTileByColumn(int row, int column, LetterCell target)
	{
		((ArrayList)tileRows.get(row)).set(column, target);
		// A column flip keeps the row, so only the column field changes.
		target.column = column;
		pendingAnimations.getAndDecrement();
		if ( pendingAnimations.get() == 0 )
		{
			for ( int k = 0; k < wordSlots.size(); k++ )
				if ( ((PlacedWord)wordSlots.get(k)).solved )
					completeWord((PlacedWord)wordSlots.get(k));
		}
	}

	private void placeTileByColumnMirror(int row, int column, LetterCell target)
	{
		((ArrayList)tileRows.get(row)).set(column, target);
		target.column = column;
		pendingAnimations.getAndDecrement();
		if ( pendingAnimations.get() == 0 )
		{
			for ( int k = 0; k < wordSlots.size(); k++ )
				if ( ((PlacedWord)wordSlots.get(k)).solved )
					completeWord((PlacedWord)wordSlots.get(k));
		}
	}

	/**
	 * i is the list position captured when the pulse started; the check covers a list cleared in
	 * the meantime, for example by showBoard.
	 */
	private void shrinkDiscard(int i)
	{
		if ( highlightedTiles.size() == 0 )
			return;
		((TextNode)highlightedTiles.get(i)).label.animate().scaleY(0.0f).scaleX(0.0f).setDuration(300L).start();
	}

	/**
	 * Makes sure a 15x15 set of hidden cells exists, keeping any cells already present, then fills
	 * the line cache for that size.
	 */
	public void createTileGrid()
	{
		for ( int i = 0; i < 15; i++ )
		{
			if ( tileRows.size() <= i )
				tileRows.add(new ArrayList());
			for ( int j = 0; j < 15; j++ )
			{
				if ( ((ArrayList)tileRows.get(i)).size() <= j )
				{
					TextNode label = new TextNode(gameContext, parentView, -1, false);
					label.setParent(gridImage);
					label.setVisible(false);

					label.setShadowVisible(false);
					label.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorText));

					LetterCell cell = new LetterCell(label);
					cell.row = i;
					cell.column = j;
					((ArrayList)tileRows.get(i)).add(cell);
				}
			}
		}
		rebuildTilePool();
	}

	/**
	 * Returns the cached line nodes to the pool and pre-allocates one line
	 * node for each rounded on-screen length up to the diagonal of a 15x15 grid.
	 */
	void rebuildTilePool()
	{
		// Cached nodes go back to the pool first, so rebuilding loses none of them.
		tilePool.addAll(tileCache.values());
		tileCache.clear();
		for ( int i = 0; i < 15; i++ )
		{
			for ( int j = 0; j < 15; j++ )
			{
				Vector2 shapeSize = new Vector2(0, 0);
				shapeSize.x = 1;
				// Length is the distance from cell (0,0) to (i,j) plus one cell, in cell units:
				// (3,4) gives 5 + 1 = 6, which on a 1280 design height and a 1920 px screen is 9
				// px, key 9.
				shapeSize.y = Vector2.distance(new Vector2(0, 0), new Vector2(i, j)) + 1;
				Vector2 pixelSize = new Vector2(
						shapeSize.x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x,
						shapeSize.y / gameContext.screen.getDesignSize().y * gameContext.screen.getScreenSize().y);
				// Key is truncated to whole pixels, and lengths that share a key share one node.
				int cacheKey = (int)pixelSize.y;
				if ( !tileCache.containsKey(cacheKey) )
				{
					RelativeNode relativeNode = obtainPoolTile();

					relativeNode.setSize(new Vector2(shapeSize.x * .9, shapeSize.y));
					relativeNode.update(0);
					tileCache.put(cacheKey, relativeNode);
				}
			}
		}
	}

	/**
	 * Marks a word as solved. Draws the connecting line between the first and
	 * last tile of the word, tints it with the next color from the palette,
	 * recolors the word bank label and animates every tile of the word. If no
	 * unsolved word is left, notifies the host and animates the whole board.
	 */
	public void completeWord(PlacedWord diamond)
	{
		// Cells of this word leave the filler lists, so the remove-letter booster and the end
		// pulse skip them.
		for ( int i = 0; i < diamond.cells.size(); i++ )
		{
			if ( unusedTiles.contains(((LetterCell)diamond.cells.get(i)).view) )
			{
				unusedTiles.remove(((LetterCell)diamond.cells.get(i)).view);
			}
			if ( highlightedTiles.contains(((LetterCell)diamond.cells.get(i)).view) )
			{
				highlightedTiles.remove(((LetterCell)diamond.cells.get(i)).view);
			}
		}

		// Length is one tile width plus the distance between the end tiles' centres, so the line
		// covers both end tiles: a straight 4-letter word with tiles 40 wide and centres 120 apart
		// gives 160.
		double d = ((LetterCell)diamond.cells.get(0)).view.getSize().x;
		d += Vector2.distance(
				((LetterCell)diamond.cells.get(0)).view.getPosition(),
				((LetterCell)diamond.cells.get(diamond.cells.size() - 1)).view.getPosition());

		// Line centre is the midpoint between the first and last tiles.
		Vector2 lineCenter = new Vector2((((LetterCell)diamond.cells.get(0)).view.getPosition().x + ((LetterCell)diamond.cells.get(diamond.cells.size() - 1)).view.getPosition().x) * .5, (((LetterCell)diamond.cells.get(0)).view.getPosition().y + ((LetterCell)diamond.cells.get(diamond.cells.size() - 1)).view.getPosition().y) * .5);
		Vector2 lineSize = new Vector2(((LetterCell)diamond.cells.get(0)).view.getSize().x, d);

		diamond.line.setPosition(lineCenter);
		diamond.line.setSize(new Vector2(0.9 * lineSize.x, lineSize.y));
		// The node's long side is its y size, so this rotation turns that axis along the line from
		// the first tile to the last.
		diamond.line.setRotation(270 - host.angleBetween(((LetterCell)diamond.cells.get(0)).view.getPosition(), ((LetterCell)diamond.cells.get(diamond.cells.size() - 1)).view.getPosition()));
		diamond.line.setVisible(true);
		diamond.line.update(0);
		// Color comes from the shuffled palette.
		diamond.line.layout.setBackground(host.createRoundedDrawable(lineSize.y, (Integer)colors.get(colorIndex)));

		// After ten solved words the colors repeat in the same order.
		colorIndex = (colorIndex + 1) % colors.size();

		diamond.label.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorCompleted));
		// Bank label turns to the completed color and enlarges after an 800 ms wait.
		diamond.label.label.animate().scaleY(1.3f).scaleX(1.3f).setDuration(300L).setStartDelay(800L).withEndAction(new Runnable()
		{
			public void run()
			{
				resetSlotScale(diamond);
			}
		}).start();
		// Set before the scan below, so this word counts as solved in it.
		diamond.solved = true;
		for ( int i = 0; i < diamond.cells.size(); i++ )
		{
			((LetterCell)diamond.cells.get(i)).view.label.clearAnimation();
			final int picked = i;

			((LetterCell)diamond.cells.get(i)).view.label.animate().scaleY(1.4f).scaleX(1.4f).setDuration(300L).setStartDelay(i * 150).withEndAction(new Runnable()
			{
				public void run()
				{
					resetTileScale(diamond, picked);
				}
			}).start();
		}
		diamond.line.layout.animate().scaleY(1.05f).scaleX(1.2f).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				resetLineScale(diamond);
			}
		}).start();

		// Scans for any unsolved word; none left means the level is complete.
		boolean allSolved = true;
		for ( int i = 0; i < wordSlots.size(); i++ )
		{
			if ( ((PlacedWord)wordSlots.get(i)).solved )
				continue;
			allSolved = false;
			break;
		}
		if ( allSolved )
		{
			host.showSuccess();

			highlightedTiles.clear();
			// Every remaining filler is marked so the pulse shrinks them all away.
			highlightedTiles.addAll(unusedTiles);

			pulseHighlightedSlots();

			// Each word tile runs a chain of six 500 ms scale steps starting 1100 ms from now: up,
			// down, up, down, up, down, then notifyHost. So host.completeLevel runs once for every
			// tile of every word, about 4.1 s after the last word is solved.
			for ( int i = 0; i < wordSlots.size(); i++ )
			{
				for ( int j = 0; j < ((PlacedWord)wordSlots.get(i)).cells.size(); j++ )
				{
					final int finalI = i;
					final int finalJ = j;
					((LetterCell)((PlacedWord)wordSlots.get(i)).cells.get(j)).view.label.animate().scaleY(1.3f).scaleX(1.3f).setDuration(500L).setStartDelay(1100).withEndAction(new Runnable()
					{
						public void run()
						{
							pulseTileDownStart(finalI, finalJ);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Hides every widget of the board, building the layout first when it
	 * doesn't exist yet.
	 */
	public void hideBoard()
	{
		// Mode 0 also stops the gift timer in update.
		mode = 0;
		ready = false;
		if ( widgets.size() == 0 )
		{
			buildLayout();
		}
		for ( int i = 0; i < widgets.size(); i++ )
		{
			((SceneNode)widgets.get(i)).setVisible(false);
		}
	}

	/**
	 * Builds every widget of the board once: the header, the booster bar,
	 * the grid image, the current word bubble above the grid and the
	 * shuffled color palette for word lines.
	 */
	public void buildLayout()
	{
		// The node takes the design size, and every layout value below is in those units.
		Vector2 canvasSize = host.context.screen.getDesignSize();
		super.setSize(canvasSize);
		// Must be set before buildHeader and buildBoosterBar, which create their nodes in it.
		parentView = host.context.screen.getRootView();
		buildHeader();
		buildBoosterBar();
		// Levels up to 1 use board offset index 0, and higher ones use the stored game level.
		int levelIndex;
		if ( host.level > 1 )
			levelIndex = gameContext.gameState.level;
		else
			levelIndex = 0;
		double offsetY = 5.0 - gameContext.screen.getBoardOffset(0, levelIndex).y;
		// Free height is the screen minus header, bar, a 5% width margin and the offset. On
		// 720x1280 with a zero offset y, that is 1280 - 285.12 - 136.8 - 36 - 5 = 817.08, so
		// scaleFactor is 817.08 / 712.8, about 1.146.
		double availH = canvasSize.y - headerBar.getSize().y - topBar.getSize().y
				- canvasSize.x * .05 - offsetY;
		double gridSize = canvasSize.x * .99;
		scaleFactor = availH / gridSize;
		Vector2 gridPixelSize = new Vector2(gridSize, availH);
		// Starts midway between the bar and header centres; layoutBoard repositions it for each
		// level.
		Vector2 centre = new Vector2(0,
				(topBar.getPosition().y + headerBar.getPosition().y) * .5);
		gridImage = new ImageNode(this.gameContext, "grid", parentView);
		gridImage.image.setScaleType(ImageView.ScaleType.FIT_XY);
		gridImage.setParent(this);
		gridImage.setSize(gridPixelSize);
		gridImage.setPosition(centre);
		gridImage.image.setTranslationZ(-5);
		widgets.add(gridImage);
		// Bubble stays hidden until a swipe shows it, and sits above the tiles at z 10.
		gridFrame = new RelativeNode(this.gameContext, parentView);
		gridFrame.setParent(gridImage);
		gridFrame.setVisible(false);
		gridFrame.layout.setTranslationZ(10);

		// Grid width converted from design units to physical pixels for the corner radius.
		double radius = gridPixelSize.x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x;
		gridFrame.layout.setBackground(host.createRoundedDrawable(radius, gameContext.activity.getResources().getColor(ColorRes.colorGridBackground)));

		gridFrame.setSize(new Vector2(gridPixelSize.x * .5, gridPixelSize.x * .06));
		gridFrame.setPosition(new Vector2(0, gridPixelSize.y * .5 + gridFrame.getSize().y * .25));
		widgets.add(gridFrame);
		currentWordLabel = new TextNode(this.gameContext, parentView, -1, false);
		currentWordLabel.setParent(gridFrame);
		currentWordLabel.setText("2735");

		currentWordLabel.setShadowVisible(false);
		currentWordLabel.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorCounter));
		currentWordLabel.label.setShadowLayer(2, 1, 1, gameContext.activity.getResources().getColor(ColorRes.colorSlotA));
		currentWordLabel.label.setTranslationZ(11);

		currentWordLabel.setSize(new Vector2(gridFrame.getSize().x * .95, gridFrame.getSize().y * .95));
		widgets.add(currentWordLabel);
		// Bubble i is 0.7 label heights times (i + 2) wide, so a 3-letter selection uses entry 2
		// at 2.8 label heights.
		for ( int i = 0; i < 15; i++ )
		{
			RelativeNode relativeNode = new RelativeNode(this.gameContext, parentView);
			relativeNode.setParent(gridFrame);
			relativeNode.setVisible(false);
			relativeNode.layout.setTranslationZ(10);

			relativeNode.layout.setBackground(host.createRoundedDrawable(radius, gameContext.activity.getResources().getColor(ColorRes.colorGridBackground)));
			relativeNode.setSize(new Vector2(currentWordLabel.getSize().y * .7 * (i + 2), gridFrame.getSize().y));

			bankTiles.add(relativeNode);
		}

		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette1));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette2));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette3));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette4));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette5));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette6));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette7));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette8));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette9));
		colors.add(gameContext.activity.getResources().getColor(ColorRes.colorPalette10));

		// Ten random swaps with the first slot reorder the palette, so each layout build starts
		// its line colors in a different order.
		for ( int i = 0; i < colors.size(); i++ )
		{
			int j = (int)(Math.random() * colors.size());
			Integer a = (Integer)colors.get(j);
			colors.set(j, colors.get(0));
			colors.set(0, a);
		}
	}

	/**
	 * Hides the current selection line and forgets the enlarged tiles.
	 */
	public void hideSelection()
	{
		// The cached node is only hidden, so it stays available for the next swipe.
		if ( selectedTile != null )
			selectedTile.setVisible(false);
		glowingTiles.clear();
	}

	/**
	 * Host hook for the gift button. Plays a click sound and shows the gift
	 * prize panel.
	 */
	void onGiftClicked()
	{
		if ( !host.canAcceptInput() )
			return;
		gameContext.audio.play(SoundEvent.click);
		gameContext.panels.pushPanel(PanelManager.PanelType.giftPrizePanel);
		gameContext.panels.popPanel();
	}

	/**
	 * Opens the coin shop without a click sound, unlike the gift button.
	 */
	void onNoAdsClicked()
	{
		if ( !host.canAcceptInput() )
			return;
		gameContext.panels.pushPanel(PanelManager.PanelType.buyCoinsPanel);
		gameContext.panels.popPanel();
	}

	/**
	 * Colors the selected letters, draws a line from the first to the last one
	 * and shows the selected word in the bubble above the grid.
	 */
	public void highlightWord(ArrayList sweeps)
	{
		// Clears every tile color, the bubble and the backgrounds first; revealed words are
		// re-flashed inside that call.
		resetTileColors();
		// An empty selection leaves the board cleared.
		if ( sweeps.size() < 1 )
			return;
		String text = "";
		for ( int i = 0; i < sweeps.size(); i++ )
		{
			((LetterCell)sweeps.get(i)).view.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorHighlight));
			text += ((LetterCell)sweeps.get(i)).view.label.getText();
		}

		double d = ((LetterCell)sweeps.get(0)).view.getSize().x;
		d += Vector2.distance(
				((LetterCell)sweeps.get(0)).view.getPosition(),
				((LetterCell)sweeps.get(sweeps.size() - 1)).view.getPosition());

		Vector2 center = new Vector2((((LetterCell)sweeps.get(0)).view.getPosition().x + ((LetterCell)sweeps.get(sweeps.size() - 1)).view.getPosition().x) * .5, (((LetterCell)sweeps.get(0)).view.getPosition().y + ((LetterCell)sweeps.get(sweeps.size() - 1)).view.getPosition().y) * .5);

		Vector2 lineSize = new Vector2(
				((LetterCell)sweeps.get(0)).view.getSize().x, d);
		// Same design-to-pixel conversion and truncated key as rebuildTilePool and setWordGrid, so
		// swipe lengths land on prebuilt nodes.
		Vector2 pixelSize = new Vector2(lineSize.x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x,
				lineSize.y / gameContext.screen.getDesignSize().y * gameContext.screen.getScreenSize().y);

		if ( selectedTile != null )
			selectedTile.setVisible(false);
		// Tries the key, then one pixel longer, then one shorter, since truncation can put the
		// same length one off.
		int cacheKey = (int)pixelSize.y;
		selectedTile = (RelativeNode)tileCache.get(cacheKey);
		if ( selectedTile == null )
		{
			selectedTile = (RelativeNode)tileCache.get(cacheKey + 1);
		}
		if ( selectedTile == null )
		{
			selectedTile = (RelativeNode)tileCache.get(cacheKey - 1);
		}
		// No neighbour found: a pooled node is sized and cached under this key for later swipes.
		if ( selectedTile == null )
		{
			RelativeNode relativeNode = obtainPoolTile();
			relativeNode.setSize(new Vector2(0.9 * lineSize.x, lineSize.y));
			relativeNode.update(0);
			tileCache.put(cacheKey, relativeNode);
			selectedTile = relativeNode;
		}
		if ( selectedTile != null )
		{
			selectedTile.setPosition(center);
			selectedTile.setRotation(270 - host.angleBetween(((LetterCell)sweeps.get(0)).view.getPosition(), ((LetterCell)sweeps.get(sweeps.size() - 1)).view.getPosition()));
			selectedTile.setVisible(true);
			// Resized on every call, because a node found under a neighbouring key was built for a
			// slightly different length.
			selectedTile.setSize(new Vector2(0.9 * lineSize.x, lineSize.y));
			selectedTile.layout.setTranslationZ(-2);
			double radius = ((LetterCell)((ArrayList)tileRows.get(0)).get(0)).view.getSize().x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x;
			selectedTile.layout.setBackground(host.createRoundedDrawable(radius, gameContext.activity.getResources().getColor(ColorRes.colorTile)));
		}

		boolean anyShown = false;
		// Only the background whose index equals length - 1 is shown; a selection of 16 or more
		// letters matches none, so the widest one is shown below.
		for ( int i = 0; i < bankTiles.size(); i++ )
		{
			boolean shown = false;
			if ( text.length() - 1 == i )
				shown = true;
			((RelativeNode)bankTiles.get(i)).setVisible(shown);
			if ( !anyShown && !shown )
			{
				anyShown = false;
			}
			else
			{
				anyShown = true;
			}
		}
		if ( !anyShown )
			((RelativeNode)bankTiles.get(bankTiles.size() - 1)).setVisible(true);

		currentWordLabel.setVisible(true);
		currentWordLabel.setText(text);
		LetterCell last = (LetterCell)sweeps.get(sweeps.size() - 1);
		// Only the newest cell gets the 1.15 enlargement, and settleTile later shrinks it back.
		if ( !glowingTiles.contains(last) )
		{
			glowingTiles.add(last);
			final LetterCell finalLast = last;
			last.view.label.animate().scaleY(1.15f).scaleX(1.15f).setDuration(150).withEndAction(new Runnable()
			{
				public void run()
				{
					settleTile(finalLast);
				}
			}).start();
		}

		// Runs backwards so remove(j) doesn't skip the next entry; cells that left the selection
		// snap back to normal size.
		for ( int j = glowingTiles.size() - 1; j >= 0; j-- )
		{
			if ( sweeps.contains(glowingTiles.get(j)) )
				continue;
			((LetterCell)glowingTiles.get(j)).view.label.clearAnimation();
			((LetterCell)glowingTiles.get(j)).view.label.setScaleX(1.0F);
			((LetterCell)glowingTiles.get(j)).view.label.setScaleY(1.0F);
			glowingTiles.remove(j);
		}

		// resetTileColors recolored everything, so the marked fillers get their pulse color again.
		pulseHighlightedSlots();
	}

	/**
	 * Lays out a new level: the separators, one tile per grid cell (empty
	 * cells get a random filler letter taken from the level's letters) and a
	 * hidden line for each word.
	 */
	public void setWordGrid(ArrayList wordGrid, ArrayList wordSlotsTemp)
	{
		// Lines of the previous level's words go back to the pool before the word list is
		// replaced.
		for ( int i = 0; i < this.wordSlots.size(); i++ )
		{
			tilePool.add((((PlacedWord)this.wordSlots.get(i)).line));
			((PlacedWord)this.wordSlots.get(i)).line = null;
		}

		// Keeps the caller's list itself, not a copy.
		wordSlots = wordSlotsTemp;
		unusedTiles.clear();

		// gridImage is resized first, because the separators and tiles below take their sizes from
		// it.
		layoutBoard(wordGrid);

		// All separators are hidden first, and the loops then take hidden ones before creating new
		// ones.
		for ( int i = 0; i < separators.size(); i++ )
		{
			((ImageNode)separators.get(i)).setVisible(false);
		}

		// One fewer separator than columns: 6 outer entries give 5 vertical lines, 0.96 of the
		// width divided by 6 apart.
		for ( int i = 0; i < wordGrid.size() - 1; i++ )
		{
			ImageNode newNode = null;
			for ( int j = 0; j < separators.size(); j++ )
			{
				if ( !((ImageNode)separators.get(j)).visible )
				{
					newNode = (ImageNode)separators.get(j);
					break;
				}
			}
			if ( newNode == null )
			{
				newNode = new ImageNode(gameContext, "seperator", parentView);
				newNode.image.setScaleType(ImageView.ScaleType.FIT_XY);
				newNode.setParent(gridImage);
				newNode.image.setTranslationZ(-4);
				separators.add(newNode);
			}

			double d3 = gridImage.getSize().x * .96 / wordGrid.size();
			newNode.setSize(new Vector2(gridImage.getSize().x * .005, gridImage.getSize().y * .9));

			newNode.setPosition(new Vector2(gridImage.getSize().x * -.48 + (d3 * (i + 1)) - newNode.getSize().x * .5 + gridImage.getSize().x * .003, gridImage.getSize().x * .01));

			newNode.image.setColorFilter(gameContext.activity.getResources().getColor(ColorRes.colorSeparator));
			newNode.setRotation(0.0);
			newNode.setVisible(true);
		}

		// Horizontal separators use the inner list length and are turned 90 degrees.
		for ( int i = 0; i < ((ArrayList)wordGrid.get(0)).size() - 1; i++ )
		{
			ImageNode newNode = null;
			for ( int j = 0; j < separators.size(); j++ )
			{
				if ( !((ImageNode)separators.get(j)).visible )
				{
					newNode = (ImageNode)separators.get(j);
					break;
				}
			}
			if ( newNode == null )
			{
				newNode = new ImageNode(gameContext, "seperator", parentView);
				newNode.image.setScaleType(ImageView.ScaleType.FIT_XY);
				newNode.setParent(gridImage);
				newNode.image.setTranslationZ(-4);
				separators.add(newNode);
			}

			double d3 = gridImage.getSize().y * .96 / ((ArrayList)wordGrid.get(0)).size();
			newNode.setSize(new Vector2(gridImage.getSize().x * .005, gridImage.getSize().x * .9));

			newNode.setPosition(new Vector2(0, gridImage.getSize().y * .48 - (d3 * (i + 1)) - newNode.getSize().x * .5 + gridImage.getSize().y * .013));

			newNode.image.setColorFilter(gameContext.activity.getResources().getColor(ColorRes.colorSeparator));
			newNode.setRotation(90.0);
			newNode.setVisible(true);
		}

		int i = 0;
		for ( int j = 0; j < wordSlotsTemp.size(); j++ )
		{
			i = Math.max(i, ((PlacedWord)wordSlotsTemp.get(j)).text.length());
		}
		// All cells are hidden, and the loop below shows only the ones inside this level's grid.
		for ( Object tileRow : tileRows )
		{
			for ( LetterCell cell : (ArrayList<LetterCell>) tileRow )
			{
				cell.view.setVisible(false);
			}
		}
		// Collects the distinct non-empty letters; filler cells draw their letters from this set,
		// so they match the level's letters.
		ArrayList usedChars = new ArrayList();
		for ( int k = 0; k < wordGrid.size(); k++ )
		{
			// Every inner list is read up to the length of the first, so the grid is expected to
			// be rectangular.
			for ( int l = 0; l < ((ArrayList)wordGrid.get(0)).size(); l++ )
			{
				String c = ((String)((ArrayList)wordGrid.get(k)).get(l));
				if ( !c.equals("") && !usedChars.contains(c) )
				{
					usedChars.add(c);
				}
			}
		}
		for ( int k = 0; k < wordGrid.size(); k++ )
		{
			if ( tileRows.size() <= k )
				tileRows.add(new ArrayList());
			for ( int l = 0; l < ((ArrayList)wordGrid.get(0)).size(); l++ )
			{
				LetterCell b;
				if ( ((ArrayList)tileRows.get(k)).size() <= l )
				{
					TextNode t = new TextNode(gameContext, parentView, -1, false);
					t.setParent(gridImage);
					b = new LetterCell(t);
					b.row = k;
					b.column = l;
					t.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorText));
					((ArrayList)tileRows.get(k)).add(b);
				}
				else
				{
					b = (LetterCell)((ArrayList)tileRows.get(k)).get(l);
				}
				Vector2 innerSize = new Vector2(gridImage.getSize().x * .96, .96 * gridImage.getSize().y);
				// Cell size comes from the width and outer count only and is used for both sides,
				// so tiles stay square.
				double d3 = innerSize.x / wordGrid.size();

				b.view.setVisible(true);
				b.view.label.setScaleY(1.0f);
				b.view.label.setScaleX(1.0f);
				// With an inner width of 684 and 6 columns, the cell is 114 wide, k = 0 centres at
				// -285 and k = 5 at 285.
				double x = -.5 * innerSize.x + innerSize.x / wordGrid.size() * k + d3 * .5;
				// y starts from the top, steps down by inner height over the inner count, and
				// moves up by 1.2% of the height.
				double y = .5 * innerSize.y - innerSize.y / ((ArrayList)wordGrid.get(0)).size() * l - d3 * .5 + innerSize.y * .012;
				b.view.setPosition(new Vector2(x, y));
				b.view.setSize(new Vector2(d3, d3));
				b.view.update(0);
				String c = ((String)((ArrayList)wordGrid.get(k)).get(l));
				// Empty cell: it gets a random letter from the level and is recorded as a filler.
				if ( c.equals("") )
				{
					c = ((String)usedChars.get((int)Math.floor(Math.random() * usedChars.size())));
					unusedTiles.add(b.view);
				}
				b.setLetter(c);
			}
		}

		if ( selectedTile != null )
			selectedTile.setVisible(false);

		// The whole cache goes back to the pool hidden and is rebuilt from the real distance
		// between cell [0][0] and each cell.
		tilePool.addAll(tileCache.values());
		tileCache.clear();
		for ( int p = 0; p < tilePool.size(); p++ )
		{
			((RelativeNode)tilePool.get(p)).setVisible(false);
		}

		for ( int x = 0; x < tileRows.size(); x++ )
		{
			for ( int y = 0; y < ((ArrayList)tileRows.get(x)).size(); y++ )
			{
				double d6 = ((LetterCell)((ArrayList)tileRows.get(0)).get(0)).view.getSize().x;
				d6 += Vector2.distance(
						((LetterCell)((ArrayList)tileRows.get(0)).get(0)).view.getPosition(),
						((LetterCell)((ArrayList)tileRows.get(x)).get(y)).view.getPosition());

				Vector2 lineSize = new Vector2(
						((LetterCell)((ArrayList)tileRows.get(0)).get(0)).view.getSize().x, d6);
				Vector2 pixelSize = new Vector2(lineSize.x / gameContext.screen.getDesignSize().x * gameContext.screen.getScreenSize().x,
						lineSize.y / gameContext.screen.getDesignSize().y * gameContext.screen.getScreenSize().y);
				int cacheKey = (int)pixelSize.y;
				if ( !tileCache.containsKey(cacheKey) )
				{
					RelativeNode relativeNode = obtainPoolTile();

					relativeNode.setSize(new Vector2(lineSize.x * .9, lineSize.y));
					relativeNode.update(0);
					tileCache.put(cacheKey, relativeNode);
				}
			}
		}

		// Resolves each word's rows and columns into cells and prepares its line hidden;
		// completeWord positions it again and shows it.
		for ( int x = 0; x < wordSlotsTemp.size(); x++ )
		{
			PlacedWord diamond = ((PlacedWord)wordSlotsTemp.get(x));

			ArrayList diamondCells = new ArrayList();
			for ( int y = 0; y < diamond.rows.size(); y++ )
			{
				diamondCells.add(((ArrayList)tileRows.get(((Integer)diamond.rows.get(y)).intValue())).get(((Integer)diamond.columns.get(y)).intValue()));
			}
			diamond.cells = diamondCells;

			double d6 = ((LetterCell)diamondCells.get(0)).view.getSize().x;
			d6 += Vector2.distance(
					((LetterCell)diamondCells.get(0)).view.getPosition(),
					((LetterCell)diamondCells.get(diamondCells.size() - 1)).view.getPosition());

			Vector2 lineCenter = new Vector2((((LetterCell)diamondCells.get(0)).view.getPosition().x + ((LetterCell)diamondCells.get(diamondCells.size() - 1)).view.getPosition().x) * .5, (((LetterCell)diamondCells.get(0)).view.getPosition().y + ((LetterCell)diamondCells.get(diamondCells.size() - 1)).view.getPosition().y) * .5);
			Vector2 lineSize = new Vector2(((LetterCell)diamondCells.get(0)).view.getSize().x, d6);

			// Word lines come from the pool and not the cache, so they are never shared with the
			// swipe line.
			RelativeNode line = obtainPoolTile();
			line.setPosition(lineCenter);
			line.setSize(new Vector2(lineSize.x * .9, lineSize.y));
			line.setRotation(270 - host.angleBetween(((LetterCell)diamondCells.get(0)).view.getPosition(), ((LetterCell)diamondCells.get(diamondCells.size() - 1)).view.getPosition()));
			line.setVisible(false);
			diamond.line = line;
		}
	}

	/**
	 * Arranges the word bank labels three per row; a short last row is
	 * spread over the frame's width.
	 */
	public void layoutWordSlots()
	{
		// Labels left over from a longer word list stay hidden.
		for ( TextNode t : (ArrayList<TextNode>) bankLabels )
			t.setVisible(false);

		// rows becomes n/3 rounded up, and at least 1: 0 words give 1, 3 give 1, 4 give 2, 6 give
		// 2.
		int rows = wordSlots.size() / 3;
		rows++;

		if ( wordSlots.size() % 3 == 0 && rows > 1 )
			rows--;

		for ( int i = 0; i < wordSlots.size(); i++ )
		{
			String c = ((PlacedWord)wordSlots.get(i)).text;

			TextNode t;
			if ( bankLabels.size() <= i )
			{
				t = new TextNode(gameContext, parentView, -1, false);
				t.setParent(wordBankFrame);
				bankLabels.add(t);
				widgets.add(t);
			}
			else
			{
				t = (TextNode)bankLabels.get(i);
			}
			int row = i / 3;
			int column = i % 3;

			Vector2 frameSize = wordBankFrame.getSize();
			double columnWidth = frameSize.x / 3;
			double rowHeight = frameSize.y / rows;
			// Row height is capped at 15% of the frame width, so a few words don't get oversized
			// labels.
			rowHeight = Math.min(rowHeight, frameSize.x * .15);
			double centerOffset = columnWidth * .5;
			int length = wordSlots.size();
			// A short last row is spaced by frame width over (count + 1) with no offset: with 5
			// words, the second row's two labels sit at -w/6 and +w/6, while a full row sits at
			// -w/3, 0 and w/3.
			if ( length - row * 3 < 3 )
			{
				length = wordSlots.size() - row * 3 + 1;
				centerOffset = 0;
			}
			else
			{
				length = 3;
			}

			t.setText(c);
			t.setVisible(true);

			t.label.clearAnimation();
			t.label.setScaleY(1.0f);
			t.label.setScaleX(1.0f);

			double x = -.5 * frameSize.x + frameSize.x / length * (column + 1) - centerOffset;
			double y = .5 * frameSize.y - frameSize.y / rows * (row + 1) + rowHeight * .5;

			t.setPosition(new Vector2(x, y));
			t.setSize(new Vector2(columnWidth, rowHeight));
			t.setShadowVisible(false);
			t.label.setTranslationZ(baseElevation);

			// Color is reset because completeWord recolors solved labels, and these labels are
			// reused.
			t.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorText));
			((PlacedWord)wordSlots.get(i)).label = t;
		}
	}

	public void setTargetScore(int newScore)
	{
		// Only the target is stored; update eases displayedScore toward it.
		targetScore = newScore;
	}

	/**
	 * Shows the board, building the layout first when it doesn't exist yet,
	 * and resets the selection and animation state.
	 */
	public void showBoard()
	{
		// Mode 1 lets update run the gift timer.
		mode = 1;
		ready = true;
		if ( widgets.size() == 0 )
		{
			buildLayout();
		}
		for ( int i = 0; i < widgets.size(); i++ )
		{
			((SceneNode)widgets.get(i)).setVisible(true);
		}
		refreshBoosterLabels();
		for ( int i = 0; i < scoreBar.stars.size(); i++ )
		{
			((SceneNode)scoreBar.stars.get(i)).setVisible(false);
		}

		// refreshBoosterLabels just set these buttons' visibility, but they are hidden again here
		// until the next timer refresh in update.
		giftButton.setVisible(false);
		noAdsButton.setVisible(false);
		gridFrame.setVisible(false);

		for ( int i = 0; i < bankTiles.size(); i++ )
		{
			((RelativeNode)bankTiles.get(i)).setVisible(false);
		}
		currentWordLabel.setVisible(false);

		// Dropping queued slides stops a sweep in progress; their callbacks never run, so the
		// pending count starts again from zero.
		animations.clear();
		pendingAnimations.set(0);

		highlightedTiles.clear();
		glowingTiles.clear();

		// Puts the bubble back over the grid after layoutBoard has resized it.
		layoutGridFrame();

		resetTileColors();

		if ( selectedTile != null )
			selectedTile.setVisible(false);
	}

	public void flashWordSlot(PlacedWord solution)
	{
		// Solved words are never flashed.
		if ( solution.solved ) return;
		
		// The revealed flag makes resetTileColors flash the word again after each reset, so the
		// hint's color survives swipes.
		solution.revealed = true;

		// A copy of the cell list is captured, so the end action works on the cells as they are
		// now.
		final ArrayList revealedLetters = (ArrayList)solution.cells.clone();

		((LetterCell)revealedLetters.get(0)).view.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorFlash));
		((LetterCell)revealedLetters.get(0)).view.label.animate().scaleY(1.5f).scaleX(1.5f).setDuration(500L).withEndAction(new Runnable()
		{
			public void run()
			{
				settleWord(revealedLetters);
			}
		}).start();
	}

	public void refreshBoosterLabels()
	{
		// Before buildLayout there are no badges to update.
		if ( widgets.size() == 0 ) return;

		for ( int i = 0; i < 3; i++ )
		{
			String boosterKey = "booster" + i;
			int count = gameContext.storage.getInt(boosterKey);
			// A zero or negative count shows "+", which matches the click handlers sending the
			// player to the buy panel.
			if ( count > 0 )
				((TextNode)boosterLabels.get(i)).setText(Integer.toString(count));
			else
				((TextNode)boosterLabels.get(i)).setText("+");
		}
		updateGiftVisibility();
	}

	/**
	 * Positions the booster bar and sizes the grid image: to the free space
	 * between header and booster bar, or to the given grid's aspect ratio.
	 */
	public void layoutBoard(ArrayList grid)
	{
		int levelIndex;
		if ( host.level > 1 )
			levelIndex = gameContext.gameState.level;
		else
			levelIndex = 0;
		// The bar is raised by this offset, and the same amount is taken from the grid's free
		// height.
		double offsetY = 5.0 - gameContext.screen.getBoardOffset(0, levelIndex).y;
		topBar.setPosition(new Vector2(0.0,
				-.5 * super.getSize().y + topBar.getSize().y * .55 + offsetY));
		double availH = super.getSize().y - headerBar.getSize().y - topBar.getSize().y
				- super.getSize().x * .05 - offsetY;
		double gridSize = super.getSize().x * .99;
		scaleFactor = availH / gridSize;
		Vector2 gridPixelSize = new Vector2(gridSize, availH);
		// With a grid, height follows its shape: 6 outer by 8 inner entries on a width of 712.8
		// give 712.8 x 8 / 6 = 950.4.
		if ( grid != null )
		{
			gridPixelSize.y = gridSize * ((double)((ArrayList)grid.get(0)).size()
					/ grid.size());
		}
		// Midway between the bar's top edge and the header's bottom edge.
		Vector2 centre = new Vector2(0,
				(topBar.getPosition().y + headerBar.getPosition().y + topBar.getSize().y * .5
				- headerBar.getSize().y * .5) * .5);
		gridImage.setSize(gridPixelSize);
		gridImage.setPosition(centre);
	}

	public void updateGiftVisibility()
	{
		// Seconds since the epoch, the unit the stored last-watched value is compared in.
		long timePoint = System.currentTimeMillis() / 1000;
		// The gift is ready once more than 5 x 60 = 300 seconds have passed since the stored time.
		boolean giftReady = gameContext.storage.getInt("lastGift1Watched") + 5 * 60 < timePoint;
		giftButton.setVisible(giftReady && host.isRewardReady());
		// No-ads shows only while the gift is hidden and the noads flag isn't 1.
		noAdsButton.setVisible(!giftButton.visible && gameContext.storage.getInt("noads") != 1);
	}

	public void pulseHighlightedSlots()
	{
		for ( int j = 0; j < highlightedTiles.size(); j++ )
		{
			// Tiles below 0.9 scale are shrunk or shrinking, so they aren't pulsed again.
			if ( ((TextNode)highlightedTiles.get(j)).label.getScaleX() < 0.9 ) continue;

			((TextNode)highlightedTiles.get(j)).label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorPulse));
			final int powerUpTileIndex = j;
			((TextNode)highlightedTiles.get(j)).label.animate().scaleY(1.3f).scaleX(1.3f).setDuration(500L).withEndAction(new Runnable()
			{
				public void run()
				{
					shrinkDiscard(powerUpTileIndex);
				}
			}).start();
		}
	}

	public void resetTileColors()
	{
		// Every cell in the grid, hidden ones included, goes back to the plain text color.
		for ( int i = 0; i < tileRows.size(); i++ )
		{
			for ( int j = 0; j < ((ArrayList)tileRows.get(i)).size(); j++ )
			{
				((LetterCell)((ArrayList)tileRows.get(i)).get(j)).view.label.setTextColor(gameContext.activity.getResources().getColor(ColorRes.colorText));
			}
		}

		gridFrame.setVisible(false);
		for ( int i = 0; i < bankTiles.size(); i++ )
		{
			((RelativeNode)bankTiles.get(i)).setVisible(false);
		}
		currentWordLabel.setVisible(false);

		for ( int i = 0; i < wordSlots.size(); i++ )
		{
			// Revealed words are flashed again, because the recolor above wiped their hint color.
			if ( ((PlacedWord)wordSlots.get(i)).revealed )
				flashWordSlot((PlacedWord)wordSlots.get(i));
			if ( !((PlacedWord)wordSlots.get(i)).solved ) continue;
			
			for ( int j = 0; j < ((PlacedWord)wordSlots.get(i)).cells.size(); j++ )
			{
			}
		}

		pulseHighlightedSlots();
	}

	@Override
	public void update(double period)
	{
		super.update(period);
		if ( displayedScore < targetScore )
		{
			// Closes 7% of the gap each frame, at least 1: from 0 toward 1000 the text shows 70,
			// then 135; a gap of 10 moves by 1.
			double step = (targetScore - displayedScore) * .07;
			step = Math.max(step, 1);
			// Compound assignment truncates the double step back to an int.
			displayedScore += step;
		}
		else
			displayedScore = targetScore;

		scoreLabel.setText(Integer.toString(displayedScore));

		// Slides are never removed from the list here, so each update call reaches every queued
		// slide.
		for ( int i = animations.size() - 1; i >= 0; i-- )
		{
			((SlideAction)animations.get(i)).update(period);
		}

		// per mode updates
		if ( mode == 1 )
		{
			// once per ~2 seconds, refresh gift visibility
			giftTimer += period;
			if ( giftTimer > 2.0 )
			{
				giftTimer = 0;
				updateGiftVisibility();
			}
		}
	}

	/**
	 * Time added up since the last gift refresh in update.
	 */
	double giftTimer = 0.0;
}

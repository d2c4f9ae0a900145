/*
 * Runs the word-search play screen. startLevel spawns GridBuildTask, which calls buildGrid to
 * place the level's words in a randomly filled grid, and ApplyGridRunnable then installs that grid
 * on the board. onTouch routes touches to the down, move and up handlers, which build a straight
 * path of LetterCells from the anchor cell and compare it, forwards or reversed, with each
 * unsolved word slot; a match goes to onWordFound for combo and score. update drives the combo
 * timer, the level-one finger hint and the elapsed time that completeLevel reports. board,
 * wordProvider and panel are created in showWinPanel, so other methods need that to have run
 * first.
 */
package app.wordgame;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import ads.FingerHint;
import ads.GameContext;
import ads.LanguagePanel;
import ads.WinPanelBase;

import scene.ImageNode;
import scene.SceneNode;
import scene.Vector2;

import app.popup.PanelManager;

public class WordGameScreen extends WinPanelBase {

	/**
	 * Seconds until the next level-one finger hint; set back to 5 after a hint is shown or a touch
	 * dismisses it.
	 */
	double hintTimer = 3;

	/**
	 * Cell where the current drag started; null when no drag is active.
	 */
	LetterCell selectedCell;

	/**
	 * Grid coordinates of selectedCell as filled by findCellAt: x holds the row index, y the
	 * column index.
	 */
	Vector2 anchor = new Vector2(0, 0);

	public final int pointsPerLetter = 40;

	public ArrayList words;

	public WordBoardScreen board;

	private int comboCount = 0;

	private int comboSound = 1;

	/**
	 * Counts down in update; while it is still positive, the next found word extends the combo.
	 * Each found word sets it to 8.
	 */
	private double comboTimer = 0;

	private boolean inputLocked = false;

	/**
	 * Set by ApplyGridRunnable from the letter count; 1.2 times this value is the score that fills
	 * the score bar.
	 */
	private int timeLimit;

	public boolean levelCompleted;

	/**
	 * Set once a level has been started.
	 */
	public boolean started;

	private double elapsedTime = 0;

	public WordProvider wordProvider;

	private FingerHint tracker;

	public LevelMapPanel panel;

	public WordGameScreen(GameContext gameContext) {
		super(gameContext);

	}

	// access helpers for the level build tasks
	static void setElapsedTime(WordGameScreen screen, double value) {
		screen.elapsedTime = value;
	}

	static void setInputLocked(WordGameScreen screen, boolean value) {
		screen.inputLocked = value;
	}

	static void setComboCount(WordGameScreen screen, int value) {
		screen.comboCount = value;
	}

	static void setTimeLimit(WordGameScreen screen, int value) {
		screen.timeLimit = value;
	}

	static ArrayList buildGridFor(WordGameScreen screen, ArrayList words, int cells,
			ArrayList placedWords, double scale, int level) {
		return screen.buildGrid(words, cells, placedWords, scale, level);
	}

	static void setAdTimer(WordGameScreen screen, double value) {
		screen.adTimer = value;
	}

	static void showRewardPanelsFor(WordGameScreen screen) {
		screen.showRewardPanels();
	}

	/**
	 * Sizes the screen to the device size and adds a full-size background image stretched to fit.
	 */
	private void addBackground() {
		Vector2 size = context.screen.getSize();
		setSize(size);

		ImageNode bg = new ImageNode(context, "bg", context.rootView);
		bg.image.setScaleType(ImageView.ScaleType.FIT_XY);
		bg.setParent(this);
		bg.setSize(size);
	}

	/**
	 * Builds rows of empty strings sized from cells and the aspect scale, limits the allowed
	 * directions by level, then places the words one at a time. If a word won't fit, it starts
	 * over with one more cell, and it returns null once cells exceeds MAX_CELLS.
	 */
	private ArrayList buildGrid(ArrayList words, int cells, ArrayList placedWords,
			double scale, int level) {

		// A cells value of 0 means start from the longest word's length.
		if (cells == 0) {
			for (int i = 0; i < words.size(); i++) {
				cells = Math.max(cells, ((String) words.get(i)).length());
			}

		}
		if (cells > WordProvider.MAX_CELLS) {
			return null;
		}
		int width = 0;
		int height = 0;
		// For example, cells 8 with scale 1.5 gives width 12 and height 8, while scale 0.5 gives
		// width 8 and height 16.
		if (scale > 1) {
			width = (int) (Math.floor(cells * scale));
			height = cells;
		} else {
			height = (int) (Math.floor(cells * (1 / scale)));
			width = cells;
		}

		ArrayList grid = new ArrayList();
		ArrayList freePositions = new ArrayList();
		for (int h = 0; h < height; h++) {
			grid.add(new ArrayList());
			for (int w = 0; w < width; w++) {
				((ArrayList) grid.get(h)).add("");
				ArrayList pos = new ArrayList();
				pos.add(h);
				pos.add(w);
				freePositions.add(pos);
			}
		}
		// Pairs go in order w from -1 to 1, then h, so index 0 is (-1,-1), index 4 is (0,0) and
		// index 8 is (1,1).
		ArrayList possibleDirs = new ArrayList();
		for (int w = -1; w <= 1; w++) {
			for (int h = -1; h <= 1; h++) {
				ArrayList dir = new ArrayList();
				dir.add(w);
				dir.add(h);
				possibleDirs.add(dir);
			}
		}
		boolean rtl = LanguagePanel.isRightToLeft();
		// Removal runs from high index to low so each index still names its original pair. Levels
		// 1–3 keep (1,0) and (0,0), or (-1,0) and (0,0) when right-to-left; levels 4–5 also keep
		// (0,1).
		if (level <= 3) {
			if (rtl) {
				possibleDirs.remove(8);
				possibleDirs.remove(7);
				possibleDirs.remove(6);
				possibleDirs.remove(5);
				possibleDirs.remove(3);
				possibleDirs.remove(2);
				possibleDirs.remove(0);				
			} else {
				possibleDirs.remove(8);
				possibleDirs.remove(6);
				possibleDirs.remove(5);
				possibleDirs.remove(3);
				possibleDirs.remove(2);
				possibleDirs.remove(1);
				possibleDirs.remove(0);
			}
		} else if (level <= 5) {
			if (rtl) {
				possibleDirs.remove(8);
				possibleDirs.remove(7);
				possibleDirs.remove(6);
				possibleDirs.remove(3);
				possibleDirs.remove(2);
				possibleDirs.remove(0);
			} else {
				possibleDirs.remove(8);
				possibleDirs.remove(6);
				possibleDirs.remove(3);
				possibleDirs.remove(2);
				possibleDirs.remove(1);
				possibleDirs.remove(0);
			}
		} else if (level <= 10) {
			// Levels 6–10 drop the four diagonal pairs.
			possibleDirs.remove(8);
			possibleDirs.remove(6);
			possibleDirs.remove(2);
			possibleDirs.remove(0);
		} else if (level <= 15) {
			// Levels 11–15 drop the two diagonals whose first component is +1 when right-to-left
			// and -1 otherwise; higher levels keep all nine pairs.
			if (rtl) {
				possibleDirs.remove(8);
				possibleDirs.remove(6);
			} else {
				possibleDirs.remove(2);
				possibleDirs.remove(0);
			}
		}

		// Each word gets its own copies of the lists because placeWord shuffles them. Earlier
		// words stay written in grid, so a later word can cross them only on equal letters.
		for (int w = 0; w < words.size(); w++) {
			PlacedWord pw = placeWord((String) words.get(w), grid,
					(ArrayList) freePositions.clone(),
					(ArrayList) possibleDirs.clone());
			if (pw == null) {
				// placedWords is cleared before the retry so that it ends up holding only the
				// words of the successful grid.
				placedWords.clear();
				return buildGrid(words, cells + 1, placedWords, scale, level);
			} else {
				placedWords.add(pw);
			}
		}

		return grid;
	}

	private void hideBoard() {
		board.hideBoard();
	}

	/**
	 * Compares letters position by position, first forwards and then reversed, so a word can be
	 * traced from either end. Callers pass paths of the word's length, so a full count means every
	 * letter matched. Only letters are compared, so any path spelling the word counts.
	 */
	private boolean matchesWord(PlacedWord word, ArrayList path) {
		int matches = 0;
		for (int i = 0; i < path.size(); i++) {
			if (((LetterCell) word.cells.get(i)).letter.equals(((LetterCell) path
					.get(i)).letter)) {
				matches++;
			}
		}
		if (matches == word.cells.size())
			return true;
		matches = 0;
		for (int i = 0; i < path.size(); i++) {
			if (((LetterCell) word.cells.get(i)).letter.equals(((LetterCell) path
					.get(path.size() - i - 1)).letter)) {
				matches++;
			}
		}
		if (matches == word.cells.size())
			return true;
		return false;
	}

	/**
	 * Tests each visible cell against a box centred on its absolute position, and the first cell
	 * containing the point wins. On a hit, cellPos receives the row in x and the column in y; on a
	 * miss it is left unchanged and null is returned.
	 */
	private LetterCell findCellAt(Vector2 touchPos, Vector2 cellPos) {
		for (int y = 0; y < board.tileRows.size(); y++) {
			for (int x = 0; x < ((ArrayList) board.tileRows.get(y)).size(); x++) {
				LetterCell cell = (LetterCell) ((ArrayList) board.tileRows
						.get(y)).get(x);

				if (cell.view.visible) {
					Vector2 p = cell.view.getAbsolutePosition();
					Vector2 size = cell.view.getAbsoluteSize();
					if (touchPos.x > p.x - size.x * 0.5
							&& touchPos.x < p.x + size.x * 0.5
							&& touchPos.y > p.y - size.y * 0.5
							&& touchPos.y < p.y + size.y * 0.5) {
						if (cellPos != null) {
							cellPos.x = y;
							cellPos.y = x;
						}
						return cell;
					}
				}
			}
		}
		return null;
	}

	private void onTouchDown(Vector2 pos) {
		board.resetTileColors();

		selectedCell = null;

		LetterCell newSelectedCell = findCellAt(pos, anchor);
		if (null == newSelectedCell) {
			return;
		}
		selectedCell = newSelectedCell;

		// A one-cell path is checked at once, so a one-letter word is found on touch-down.
		ArrayList path = new ArrayList();
		path.add(selectedCell);

		for (int s = 0; s < board.wordSlots.size(); s++) {
			PlacedWord word = (PlacedWord) board.wordSlots.get(s);
			if (!word.solved) {
				if (word.cells.size() == path.size()) {
					if (matchesWord(word, path)) {
						word.markFound(path);
						board.completeWord(word);
						board.resetTileColors();
						board.hideSelection();
						selectedCell = null;

						onWordFound(word);

						return;
					}
				}
			}
		}
		board.highlightWord(path);

	}

	/**
	 * Returns the angle of a minus b in degrees, in the range [0, 360). Points closer than 0.001
	 * on both axes return 90.
	 */
	public double angleBetween(Vector2 a, Vector2 b) {
		Vector2 c = new Vector2(a.x - b.x, a.y - b.y);
		if (Math.abs(c.x) < 0.001 && Math.abs(c.y) < 0.001) {
			return 90;
		} else {
			Vector2 n = c.normalize();
			double degrees = Math.atan2(n.y, n.x) / Math.PI * 180;
			if (degrees > 360) {
				degrees -= 360;
			}
			if (degrees < 0) {
				degrees += 360;
			}
			return degrees;
		}
	}

	/**
	 * Snaps the drag to one of eight directions, then walks cells out from the anchor for as long
	 * as each step gets closer to the finger, testing the growing path against the unsolved words.
	 */
	private void onTouchMove(Vector2 pos) {
		if (null == selectedCell)
			return;
		double angle = angleBetween(selectedCell.view.getAbsolutePosition(), pos);

		Vector2 dir = new Vector2(0, 0);
		// Flips the angle and shifts it by 67.5 degrees so each 45-degree sector selects one step.
		// For example, an angle of 0 becomes 292.5, which reaches the final else and gives (-1,0).
		angle = 360 - angle;
		angle -= 45;
		angle -= 22.5;
		if (angle < 0 && angle > -45) {
			dir.x = -1;
			dir.y = 1;
		} else if (angle < 45 && angle > 0) {
			dir.x = 0;
			dir.y = 1;
		} else if (angle < 90 && angle > 0) {
			dir.x = 1;
			dir.y = 1;
		} else if (angle < 135 && angle > 0) {
			dir.x = 1;
			dir.y = 0;
		} else if (angle < 180 && angle > 0) {
			dir.x = 1;
			dir.y = -1;
		} else if (angle < 225 && angle > 0) {
			dir.x = 0;
			dir.y = -1;
		} else if (angle < 270 && angle > 0) {
			dir.x = -1;
			dir.y = -1;
		} else {
			dir.x = -1;
			dir.y = 0;
		}

		int sx = (int) Math.round(anchor.x);
		int sy = (int) Math.round(anchor.y);

		ArrayList path = new ArrayList();
		path.add(selectedCell);
		double lastDist = Vector2.distance(
				selectedCell.view.getAbsolutePosition(), pos);
		try {
			for (int i = 1;; i++) {
				// Row advances by dir.x and column by minus dir.y from the anchor.
				int y = (int) (sx + i * dir.x);
				int x = (int) (sy - i * dir.y);
				LetterCell newCell;
				SceneNode node;
				// A lookup that fails, such as an index off the board, ends the walk.
				try {
					newCell = (LetterCell) ((ArrayList) board.tileRows.get(y))
							.get(x);
					node = newCell.view;

					if (!node.visible)
						break;
				} catch (Exception e) {
					break;
				}

				double dist = Vector2.distance(node.getAbsolutePosition(), pos);
				// Stops once a step moves away from the finger, so the path length follows how far
				// the drag reaches.
				if (dist > lastDist) {
					break;
				}

				path.add(newCell);

				for (int s = 0; s < board.wordSlots.size(); s++) {
					PlacedWord word = (PlacedWord) board.wordSlots.get(s);
					if (!word.solved) {
						if (word.cells.size() == path.size()) {
							if (matchesWord(word, path)) {
								word.markFound(path);
								board.completeWord(word);
								board.resetTileColors();
								board.hideSelection();
								selectedCell = null;

								onWordFound(word);

								return;
							}
						}
					}
				}
				lastDist = dist;
			}
		} catch (Exception err) {
			return;
		}
		board.highlightWord(path);

	}

	private void onTouchUp(Vector2 pos) {
		board.resetTileColors();
		board.hideSelection();
		selectedCell = null;
	}

	/**
	 * Shuffles the copied lists, then tries each start and direction, writing characters into grid
	 * as it goes. Hitting an edge or a different non-empty cell restores the earlier contents from
	 * prevChars and moves on. Returns the filled PlacedWord, or null when nothing fits.
	 */
	private PlacedWord placeWord(String word, ArrayList grid,
			ArrayList freePositions, ArrayList possibleDirs) {

		// shuffle freePositions
		for (int i = 0; i < freePositions.size(); i++) {
			int a = (int) (Math.random() * freePositions.size());
			// Each pass swaps a random element into index 0.
			a = Math.min(a, freePositions.size() - 1);
			ArrayList pos1 = (ArrayList) freePositions.get(a);
			freePositions.set(a, freePositions.get(0));
			freePositions.set(0, pos1);
		}

		// shuffle possibleDirs
		for (int i = 0; i < possibleDirs.size(); i++) {
			int a = (int) (Math.random() * possibleDirs.size());
			a = Math.min(a, possibleDirs.size() - 1);
			ArrayList dir = (ArrayList) possibleDirs.get(a);
			possibleDirs.set(a, possibleDirs.get(0));
			possibleDirs.set(0, dir);
		}

		PlacedWord pw = new PlacedWord(word);

		for (int i = 0; i < freePositions.size(); i++) {
			int sx = (Integer) ((ArrayList) freePositions.get(i)).get(0);
			int sy = (Integer) ((ArrayList) freePositions.get(i)).get(1);

			for (int d = 0; d < possibleDirs.size(); d++) {
				final int dx = (Integer) ((ArrayList) possibleDirs.get(d)).get(0);
				final int dy = (Integer) ((ArrayList) possibleDirs.get(d)).get(1);

				ArrayList prevChars = new ArrayList();
				int j = 0;
				for (int c = 0; c < word.length(); c++) {
					String ch = word.substring(c, c + 1);
					// A mark was already merged into the preceding cell; when the mark ends the
					// word, placement is complete.
					if (isCombiningMark(ch)) {
						if (c == word.length() - 1) {
							return pw;
						}
						continue;
					}
					// following combining marks share the cell of this character
					for (int m = c + 1; m < word.length(); m++) {
						String mark = word.substring(m, m + 1);
						if (!isCombiningMark(mark)) {
							break;
						}
						ch = ch + mark;
					}
					// j counts cells rather than characters, so merged marks don't advance the
					// position. x selects the row list and y the column.
					int x = dx * j + sx;
					int y = sy + j * dy;
					// A cell is accepted if it is empty or already holds the same string, which
					// lets words share letters.
					if (x < 0 ||
							x >= grid.size()
							|| y < 0
							|| y >= ((ArrayList) grid.get(0)).size()
							|| (!((String) ((ArrayList) grid.get(x)).get(y))
									.equals("") && !((String) ((ArrayList) grid
									.get(x)).get(y)).equals(ch))) {
						break;
					}
					prevChars.add(((ArrayList) grid.get(x)).get(y));
					((ArrayList) grid.get(x)).set(y, ch);
					pw.place(x, y, ch);

					if (c == word.length() - 1) {
						return pw;
					}
					j++;

				}

				// remove letters
				pw.clear();
				// prevChars entry c belongs to step c along the direction, so this restores
				// exactly the cells this attempt wrote.
				for (int c = 0; c < prevChars.size(); c++) {
					((ArrayList) grid.get(dx * c + sx)).set(dy * c + sy,
							prevChars.get(c));
				}
			}

		}
		return null;
	}

	public void onWordFound(PlacedWord word) {
		// The combo grows while comboTimer is still positive from the previous word; otherwise it
		// restarts at 1. Sounds cap at COMBO_5.
		if (comboTimer > 0) {
			comboCount++;
		} else {
			comboCount = 1;
		}
		comboSound = SoundEvent.COMBO_1;
		if (comboCount == 2) {
			comboSound = SoundEvent.COMBO_2;
		} else if (comboCount == 3) {
			comboSound = SoundEvent.COMBO_3;
		} else if (comboCount == 4) {
			comboSound = SoundEvent.COMBO_4;
		} else if (comboCount >= 5) {
			comboSound = SoundEvent.COMBO_5;
		}
		comboTimer = 8;
		context.audio.playSound(comboSound);
		double d = word.text.length() * pointsPerLetter;
		// Adds letters times 40, plus 20% of that for each combo step beyond the first. For
		// example, a 5-letter word found third gives 200 + 200×0.2×2 = 280.
		levelScore += d + d * 0.2 * (comboCount - 1);
		int targetScore = levelScore;
		board.setTargetScore(targetScore);
		double totalScore = timeLimit * 1.2;
		// With timeLimit 358, the bar fills at 429.6 points.
		board.scoreBar.setProgress(targetScore / totalScore);

	}

	public void startLevel(int level) {
		started = true;
		// The loader shown here is turned off by ApplyGridRunnable once the grid arrives.
		context.activity.setLoading(true);
		new Thread(new GridBuildTask(this, level)).start();
	}

	/**
	 * Refuses input while any panel is on top, while board animations are pending, or after
	 * showSuccess has locked it.
	 */
	public boolean canAcceptInput() {
		if (context.panels.topPanel != null) {
			return false;
		}
		if (board.pendingAnimations.get() > 0) {
			return false;
		}
		if (inputLocked)
			return false;
		return true;
	}

	private void updateHint(double dt) {
		if (tracker == null) {
			return;
		}
		// At zero, points the finger hint at the last unsolved word slot, sweeping from its first
		// cell to its last, then waits 5 seconds. Once every word is solved, the timer stays at or
		// below zero and the scan repeats each frame.
		if (level == 1 && context.panels.topPanel == null) {
			hintTimer -= dt;
			if (hintTimer <= 0) {
				PlacedWord word = null;
				for (int s = 0; s < board.wordSlots.size(); s++) {
					if (!((PlacedWord) board.wordSlots.get(s)).solved) {
						word = (PlacedWord) board.wordSlots.get(s);
					}

				}
				if (word != null) {
					if (word.cells.size() > 1) {
						tracker
								.startDouble(
										((LetterCell) word.cells.get(0)).view
												.getAbsolutePosition(),
										((LetterCell) word.cells.get(word.cells
												.size() - 1)).view
												.getAbsolutePosition(), false);
					} else {
						tracker.startSingle(
								((LetterCell) word.cells.get(0)).view
										.getAbsolutePosition(), false);
					}
					hintTimer = 5;
				}
			}
		} else {
			// Off level 1, or with a panel open, a visible hint is reset.
			if (tracker.visible) {
				tracker.reset();
			}
		}

	}

	public void showBoard() {
		hideBoard();
		panel.hideChildren();
		board.showBoard();
	}

	public void showStartScreen() {
		panel.showChildren();
		hideBoard();
	}

	@Override
	public void onShown() {
		super.onShown();
		// Needs board from showWinPanel; the finger hint starts hidden until updateHint triggers
		// it.
		board.createTileGrid();
		showStartScreen();
		tracker = new FingerHint(context);
		tracker.setParent(this);
		tracker.setVisible(false);
	}

	private void showRewardPanels() {
		// Shows at most one panel per call, and only from level 5 on. The chest panel comes on
		// each multiple of 5 not already stored; otherwise the wheel panel comes when over 600
		// seconds have passed since the stored time. Each one stores its marker first, then pushes
		// and pops the panel.
		if (level < 5) {
			return;
		}
		if (level % 5 == 0 && level != context.storage.getInt("showChestPanelLevel")) {
			context.storage.putInt("showChestPanelLevel", level);
			context.panels.pushPanel(PanelManager.PanelType.chestPanel);
			context.panels.popPanel();
			return;
		}
		long t = System.currentTimeMillis() / 1000;
		if (t - context.storage.getInt("showWheelPanelTime") > 60 * 10) {
			context.storage.putInt("showWheelPanelTime", (int) t);
			context.panels.pushPanel(PanelManager.PanelType.wheelPanel);
			context.panels.popPanel();
			return;
		}

	}

	@Override
	public void onTouch(MotionEvent event) {
		super.onTouch(event);
		// Handles only down, move and up, and only when canAcceptInput allows it; screen
		// coordinates are converted with toWorld first.
		if (!(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event
				.getAction() == MotionEvent.ACTION_UP)) {
			return;
		}
		int x = (int) event.getX(), y = (int) event.getY();

		if (!canAcceptInput()) {
			return;
		}

		Vector2 touchPos = context.screen.toWorld(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onTouchMove(touchPos);
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(touchPos);
			break;
		case MotionEvent.ACTION_DOWN:
			onTouchDown(touchPos);
			break;
		}

		// A down or move also dismisses a visible hint and restarts its 5-second wait.
		if (!(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
			return;
		}
		if (tracker != null) {
			if (tracker.visible) {
				tracker.reset();
				hintTimer = 5;
			}
		}

	}

	public GradientDrawable createRoundedDrawable(double radius, int color) {
		// The radius is divided by screen width and multiplied by the x scale before truncation.
		int scaledRadius = (int) (radius / this.context.screen.getSize().x * this.context.screen
				.getScale().x);
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(scaledRadius);

		// The same color fills all four state entries, so the drawable looks the same in every
		// state.
		int colors[] = { color, color, color, color };
		int enabled = android.R.attr.state_enabled;
		d.setColor(new ColorStateList(new int[][] { new int[] { enabled },
				new int[] { -enabled }, new int[] { -android.R.attr.state_checked },
				new int[] { android.R.attr.state_pressed } }, colors));
		return d;
	}

	// true for a combining (non-spacing) mark
	boolean isCombiningMark(String s) {
		// Only the first char of s is checked.
		return Character.getType(s.charAt(0)) == Character.NON_SPACING_MARK;
	}

	/**
	 * Runs once per level. ApplyGridRunnable clears levelCompleted when a new grid is applied.
	 */
	public void completeLevel() {
		if (levelCompleted) {
			return;
		}
		levelCompleted = true;
		// Stars come from the score bar. onTouchUp clears any drag in progress before the elapsed
		// seconds are reported.
		levelStars = board.scoreBar.starCount;
		inputLocked = false;
		onTouchUp(new Vector2(0, 0));

		context.server.reportLevel(level, LanguagePanel.languageCode,
				(int) elapsedTime);

		onLevelWin();
	}

	public void showSuccess() {
		context.audio.playSound(SoundEvent.success);
		// Input stays locked until completeLevel or the next ApplyGridRunnable clears it.
		inputLocked = true;
	}



	@Override
	public void update(double dt) {
		// comboTimer keeps falling below zero, which onWordFound treats as expired. Elapsed time
		// advances only while no panel is open.
		comboTimer -= dt;
		updateHint(dt);
		if (context.panels.topPanel == null) {
			elapsedTime += dt;
		}
		super.update(dt);
	}

	@Override
	public void onLevelWin() {
		super.onLevelWin();

	}

	@Override
	public void showWinPanel() {
		// Creates the background, board, word provider and level map before the base class runs;
		// onShown, touch handling and startLevel all use these.
		addBackground();
		
		board = new WordBoardScreen(this);
		board.setParent(this);
		board.buildLayout();
		
		wordProvider = new WordProvider(context);
		
		panel = new LevelMapPanel(context);
		panel.setParent(this);
		panel.buildLayout();
		
		super.showWinPanel();
	}
}

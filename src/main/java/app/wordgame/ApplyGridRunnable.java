/*
 * Finishes setting up a level on the UI thread once GridBuildTask has generated a grid. It hands
 * the grid and placed words to the board, derives the time limit from the total letter count, and
 * resets score, combo, selection, input lock and completion state. It then shows the board and
 * refreshes the ad, banner and reward panels. It reads WordGameScreen state directly and sets that
 * class's private fields through its static helpers, so the words field must already hold the
 * level's words.
 */
package app.wordgame;

import java.util.ArrayList;

import ads.AdManager;

import com.ixvelin.framework.GameServerClient;

class ApplyGridRunnable implements Runnable {
	
	final GridBuildTask task;
	final ArrayList grid;
	final ArrayList placedWords;
	
	ApplyGridRunnable(GridBuildTask task, ArrayList grid, ArrayList placedWords) {
		this.task = task;
		this.grid = grid;
		this.placedWords = placedWords;
	}
	

	public void run() {
		WordGameScreen screen = task.screen;
		// Without an activity nothing on the screen is changed.
		if (screen.context.activity == null) {
			return;
		}
		screen.selectedCell = null;

		screen.board.setWordGrid(grid, placedWords);

		screen.board.layoutWordSlots();
		
		screen.context.activity.setLoading(false);

		
		// Counts letters over all words; for example, "CAT" and "HORSE" give 8.
		int cells = 0;
		for (int i = 0; i < screen.words.size(); i++) {
			cells += ((String) screen.words.get(i)).length();
		}
		
		
		screen.levelScore = 0;
		// With pointsPerLetter 40, 8 letters give d = 320 and a limit of 358; below level 5 the
		// limit is overwritten with 256.
		double d = cells * screen.pointsPerLetter;
		WordGameScreen.setTimeLimit(screen, (int) (1.12 * d));
		if (task.level < 5) {
			WordGameScreen.setTimeLimit(screen, (int) (d * 0.8));
		}
		// levelScore was just zeroed, so the target score starts at 0.
		screen.board.setTargetScore(screen.levelScore);
		screen.board.scoreBar.setProgress(0);
		WordGameScreen.setComboCount(screen, 0);
		screen.board.scoreBar.reset();
		screen.levelCompleted = false;

		WordGameScreen.setInputLocked(screen, false);
		screen.board.levelNumberLabel.setText(Integer
				.toString(screen.level));

		screen.board.hideSelection();
		
		screen.showBoard();
		
		screen.context.adConfig.loadAdConfig();
		if (screen.canStartAds()) {
			WordGameScreen.setAdTimer(screen, screen.context.adConfig.interGap - 15);
			if (GameServerClient.adsEnabled) {
				AdManager mgr = screen.context.activity.adManager;
				if (mgr != null) {
					mgr.initialize();
				}
			}
		}

		if (screen.canShowBanner()) {
			screen.showBanner();
		}

		screen.hideNativeAd();
		
		WordGameScreen.showRewardPanelsFor(screen);

		// Reset last so time that update added while the grid was being built is discarded.
		WordGameScreen.setElapsedTime(screen, 0);

	}
}

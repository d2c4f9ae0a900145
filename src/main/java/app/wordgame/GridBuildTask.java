/*
 * Builds a level's grid off the UI thread and posts ApplyGridRunnable with the result. Each pass
 * fetches a fresh word list, and passes repeat until buildGrid returns a grid.
 */
package app.wordgame;

import java.util.ArrayList;

class GridBuildTask implements Runnable {

	final int level;
	final WordGameScreen screen;

	GridBuildTask(WordGameScreen screen, int level) {
		this.screen = screen;
		this.level = level;
	}

	public void run() {
		// this runs in another thread

		if (screen.canShowBanner()) {
			screen.lastAdLevel = screen.minLevel;
		}
		screen.level = level;

		screen.board.layoutBoard(null);

		ArrayList placedWords = new ArrayList();

		ArrayList grid = null;
		do {
			screen.words = screen.wordProvider.getWords(level);

			placedWords.clear();

			// Starting side length is 7 cells up to level 2, otherwise 8; buildGrid grows it when
			// words don't fit.
			int startCells = level <= 2 ? 7 : 8;
			grid = WordGameScreen.buildGridFor(screen, screen.words, startCells, placedWords,
					screen.board.scaleFactor, level);

		} while (grid == null);
		
		screen.context.activity.runOnUiThread(new ApplyGridRunnable(this, grid, placedWords));

	}
}

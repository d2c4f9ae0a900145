/*
 * Carries one word of a level through grid building and play. place appends grid positions, clear
 * empties both position lists, and markFound records the cells the player dragged over and marks
 * the word solved.
 */
package app.wordgame;

import java.util.ArrayList;

import scene.RelativeNode;
import scene.TextNode;

/**
 * A word of the level: its grid places while the grid is built (rows, columns), its tiles on the
 * board (cells), its line and its label in the word bank.
 */
public class PlacedWord {

	public String text;
	/**
	 * Grid indices of each cell of the word, filled by place while the grid is built.
	 */
	public ArrayList rows = new ArrayList();
	public ArrayList columns = new ArrayList();
	/**
	 * LetterCells of the word, set by WordBoardScreen.setWordGrid from rows and columns.
	 */
	public ArrayList cells = new ArrayList();
	public boolean solved;
	public boolean revealed;
	public RelativeNode line;
	public TextNode label;

	public PlacedWord(String text) {
		this.text = text;
	}

	public void place(int row, int column, String letter) {
		// rows and columns grow together, so index i in each list gives the i-th cell of the word.
		rows.add(row);
		columns.add(column);
	}

	public void clear() {
		rows.clear();
		columns.clear();
	}

	/**
	 * The word is solved by the cells the player dragged over.
	 */
	public void markFound(ArrayList path) {
		// The given path list itself becomes cells, replacing the cells that were there before.
		cells = path;
		solved = true;
	}
}

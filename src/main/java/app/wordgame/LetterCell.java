/*
 * Holds one board tile: its text view, its grid row and column, and the string it shows.
 */
package app.wordgame;

import scene.TextNode;

public class LetterCell {

	public LetterCell(TextNode textNode) {
		view = textNode;
	}

	public TextNode view;
	public int column;
	public int row;
	public String letter;
	
	public void setLetter(String character) {
		letter = character;
		view.label.setText(character);
		view.label.invalidate();
	}

}

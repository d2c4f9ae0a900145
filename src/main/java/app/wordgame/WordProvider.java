/*
 * Reads the whole word file for the current language on every call. It keeps distinct trimmed
 * lines no longer than the level's limit, then shuffles them and takes the first wordCount(level).
 */
package app.wordgame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import ads.GameContext;
import ads.LanguagePanel;

/**
 * Picks a level's words from the current language's list in assets/words/<code>.txt, one word a
 * line. Higher levels get more words and longer ones.
 */
public class WordProvider {

	/**
	 * The grid builder gives up past 16 cells, so no word is longer.
	 */
	static final int MAX_CELLS = 16;

	GameContext context;

	public WordProvider(GameContext context) {
		this.context = context;
	}

	static int wordCount(int level) {
		// Three words at level 0, one more every four levels, and ten from level 28 on.
		return Math.min(3 + level / 4, 10);
	}

	static int maxLength(int level) {
		// Four letters at level 0, one more every five levels, and MAX_CELLS from level 60 on.
		return Math.min(4 + level / 5, MAX_CELLS);
	}

	/**
	 * Random distinct words of the current language, wordCount(level) of them (fewer if the list
	 * has fewer), each at most maxLength(level) characters long.
	 */
	public ArrayList getWords(int level) {
		ArrayList all = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.activity
					.getAssets().open("words/" + LanguagePanel.languageCode + ".txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// length counts chars, so the limit is measured in UTF-16 units.
				if (line.length() > 0 && line.length() <= maxLength(level) && !all.contains(line)) {
					all.add(line);
				}
			}
			reader.close();
		} catch (Exception e) {
			// A missing or unreadable list stops the game with the language code in the message,
			// instead of giving an empty level.
			throw new RuntimeException("no word list for " + LanguagePanel.languageCode, e);
		}
		Collections.shuffle(all);
		ArrayList words = new ArrayList();
		for (int i = 0; i < all.size() && i < wordCount(level); i++) {
			words.add(all.get(i));
		}
		return words;
	}
}

/*
 * Shows a language dropdown and keeps the chosen code in a static field that every getTerm and
 * isRightToLeft call reads. show rebuilds the dropdown each time, removing any earlier Spinner
 * first. Picking a different entry stores the code under "languageCode" and refreshes the game
 * panel's labels. If a level is running on a ready board, it also restarts that level.
 */
package ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;

import scene.RelativeNode;

public class LanguagePanel extends RelativeNode {
    public static String languageCode = "en";
    private GameContext context;

    public LanguagePanel(GameContext gameContext, ViewGroup viewGroup) {
        super(gameContext, viewGroup);
        context = gameContext;
    }

    private void refresh() {
        // Walking backwards keeps the remaining child indexes valid after each removal.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof Spinner) {
                layout.removeViewAt(i);
            }
        }
        buildSpinner();
    }

    public static String getTerm(int i) {
        try {
            // Any lookup failure is logged and yields an empty string instead of throwing.
            return ChestType.lookup(languageCode, i);
        } catch (Exception e) {
            Log.e("engine", "unknown term " + i + " for language " + languageCode);
            return "";
        }
    }

    public static boolean isRightToLeft() {
        return languageCode.equals("iw") || languageCode.equals("ar") || languageCode.equals("fa");
    }

    public void hide() {
        setVisible(false);
    }

    public void buildSpinner() {
        Spinner spinner = new Spinner(context.activity);
        spinner.setAdapter(new ArrayAdapter(context.activity, android.R.layout.simple_spinner_dropdown_item, ChestType.languageNames));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                String selectedCode = ChestType.languageCodes.get(position);
                // The selection made by setSelection below matches the current code, so it changes
                // nothing.
                if (!selectedCode.equals(LanguagePanel.languageCode)) {
                    LanguagePanel.languageCode = selectedCode;
                    context.storage.putString("languageCode", LanguagePanel.languageCode);
                    context.gameState.panel.refreshLabels();
                    // restart the running level so it uses the new language
                    if (context.gameState.level >= 1 && context.gameState.board.ready) {
                        context.gameState.startLevel(context.gameState.level);
                    }
                }
            }
        });
        layout.addView(spinner);
        // The entries follow languageCodes order, so the current code's index selects its name.
        spinner.setSelection(ChestType.languageCodes.indexOf(languageCode));
        // limit the dropdown height through the spinner's private popup
        try {
            Field declaredField = Spinner.class.getDeclaredField("mPopup");
            // If any of the caught errors occurs, the dropdown keeps its default height; otherwise
            // its height is 30% of the y size from getSafeArea.
            declaredField.setAccessible(true);
            ((ListPopupWindow) declaredField.get(spinner)).setHeight((int) (context.screen.getSafeArea().y * 0.3d));
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public void show() {
        refresh();
        setVisible(true);
    }
}

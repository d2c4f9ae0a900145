/*
 * Shows localized text in a white TextView. When shadows are enabled, four black copies sit one
 * pixel off on each diagonal, forming an outline. The text is fetched from LanguagePanel by
 * textId, optionally formatted, and refetched during update when a format is pending or the
 * language code object changes. Layout follows the image node, but height is scaled by
 * lineHeightFactor. Each of the four shadow views mirrors the label's position, size, typeface,
 * line limit and text.
 */
package scene;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import ads.GameContext;
import ads.LanguagePanel;

/*
    Android scene text
 */
public class TextNode extends SceneNode {
    public TextView label;
    /**
     * Null when built with shadow false. Every shadow block checks only shadowTopLeft, since all
     * four are created together.
     */
    private TextView shadowTopLeft, shadowTopRight, shadowBottomLeft, shadowBottomRight;
    private GameContext engine;
    private boolean shadowVisible = false;
    /**
     * A negative id turns off term lookup in refreshText.
     */
    public int textId;
    /**
     * Static, so it is shared by every text node.
     */
    private static float lineHeightFactor = 1.2f;

    /**
     * Set by setFormattedText and cleared only after refreshText runs while the node is visible.
     */
    private boolean formatPending;
    private String text;
    private String[] formatArgs;
    /**
     * Compared with != against LanguagePanel.languageCode, then replaced by that same object, so
     * the text is refetched only when the code object changes.
     */
    private String locale = "en";

    public TextNode(GameContext game, ViewGroup rootLayout, int _textId) {
        // Shadows are on by default.
        this(game, rootLayout, _textId, true);
    }

    private void refreshText() {
        // A hidden node keeps its old text until it is visible again during an update.
        if (visible && textId >= 0) {
            if (formatPending || locale != LanguagePanel.languageCode) {
                locale = LanguagePanel.languageCode;
                String result = LanguagePanel.getTerm(textId);

                if (text != null && formatArgs != null) {
                    // The first format argument is the pattern, with the term and text as its two
                    // values, e.g. "%s: %s" with "Score" and "42" gives "Score: 42"; later array
                    // entries are unused.
                    result = String.format(formatArgs[0], result, text);
                }

                setText(result);

                formatPending = false;
            }
        }
    }

    public TextNode(GameContext game, ViewGroup rootLayout, int _textId, boolean shadow) {
        textId = _textId;
        engine = game;
        shadowVisible = shadow;

        label = new TextView(engine.activity);
        label.setTextColor(0xffffffff);
        label.setGravity(Gravity.CENTER);
        // Text auto-sizes from 1 to 1000 dip in steps of 1 to fill the view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, 1, 1000, 1, TypedValue.COMPLEX_UNIT_DIP);
        rootLayout.addView(label);

        // Shadows are added after the label and so would draw above it; update gives them a
        // translationZ one below the label's.
        if (shadow) {
            shadowTopLeft = new TextView(engine.activity);
            shadowTopLeft.setTextColor(0xff000000);
            shadowTopLeft.setGravity(Gravity.CENTER);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowTopLeft, 1, 1000, 1, TypedValue.COMPLEX_UNIT_DIP);
            rootLayout.addView(shadowTopLeft);

            shadowTopRight = new TextView(engine.activity);
            shadowTopRight.setTextColor(0xff000000);
            shadowTopRight.setGravity(Gravity.CENTER);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowTopRight, 1, 1000, 1, TypedValue.COMPLEX_UNIT_DIP);
            rootLayout.addView(shadowTopRight);

            shadowBottomLeft = new TextView(engine.activity);
            shadowBottomLeft.setTextColor(0xff000000);
            shadowBottomLeft.setGravity(Gravity.CENTER);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowBottomLeft, 1, 1000, 1, TypedValue.COMPLEX_UNIT_DIP);
            rootLayout.addView(shadowBottomLeft);

            shadowBottomRight = new TextView(engine.activity);
            shadowBottomRight.setTextColor(0xff000000);
            shadowBottomRight.setGravity(Gravity.CENTER);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowBottomRight, 1, 1000, 1, TypedValue.COMPLEX_UNIT_DIP);
            rootLayout.addView(shadowBottomRight);
        }

        this.setTypeface(engine.assets.getTypeface());
    }

    @Override
    public void setVisible(boolean _visible) {
        label.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);

        if (shadowTopLeft != null) {
            // A shadow is shown only when the node is visible and shadows are enabled.
            shadowTopLeft.setVisibility(_visible && shadowVisible ? View.VISIBLE : View.INVISIBLE);
            shadowTopRight.setVisibility(_visible && shadowVisible ? View.VISIBLE : View.INVISIBLE);
            shadowBottomLeft.setVisibility(_visible && shadowVisible ? View.VISIBLE : View.INVISIBLE);
            shadowBottomRight.setVisibility(_visible && shadowVisible ? View.VISIBLE : View.INVISIBLE);
        }

        super.setVisible(_visible);
    }

    @Override
    public void update(double dt) {
        refreshText();

        if (!skipLayout) {
            int width = (int)engine.screen.toPixels(getAbsoluteSize().x);
            // Extra line height, e.g. 50 px becomes 60.
            int height = (int)(engine.screen.toPixels(getAbsoluteSize().y) * lineHeightFactor);

            float x = (float)engine.screen.toScreenX(getAbsolutePosition().x);
            // The top edge sits 0.55 of the height above the centre, e.g. 33 px for a 60 px
            // height.
            float y = (float)((float)engine.screen.toScreenY(getAbsolutePosition().y) - height * 0.5f * 1.1);

            x -= 0.5f * width;

            if ((int)x != (int)label.getX() || (int)y != (int)label.getY()) {
                label.setX(x);
                label.setY(y);

                if (shadowTopLeft != null) {
                    // Each shadow is offset one pixel diagonally, and placed just behind the label
                    // in z order.
                    shadowTopLeft.setX(x - 1);
                    shadowTopLeft.setY(y - 1);
                    shadowTopLeft.setTranslationZ(label.getTranslationZ() - 1);

                    shadowTopRight.setX(x + 1);
                    shadowTopRight.setY(y - 1);
                    shadowTopRight.setTranslationZ(label.getTranslationZ() - 1);

                    shadowBottomLeft.setX(x - 1);
                    shadowBottomLeft.setY(y + 1);
                    shadowBottomLeft.setTranslationZ(label.getTranslationZ() - 1);

                    shadowBottomRight.setX(x + 1);
                    shadowBottomRight.setY(y + 1);
                    shadowBottomRight.setTranslationZ(label.getTranslationZ() - 1);
                }
            }

            // Shadows are resized together with the label so that their text auto-sizes
            // identically.
            if ((int)width != (int)label.getLayoutParams().width || (int)height != (int)label.getLayoutParams().height) {
                label.getLayoutParams().width = width;
                label.getLayoutParams().height = height;

                label.requestLayout();

                if (shadowTopLeft != null) {
                    shadowTopLeft.getLayoutParams().width = width;
                    shadowTopLeft.getLayoutParams().height = height;

                    shadowTopLeft.requestLayout();

                    shadowTopRight.getLayoutParams().width = width;
                    shadowTopRight.getLayoutParams().height = height;

                    shadowTopRight.requestLayout();

                    shadowBottomLeft.getLayoutParams().width = width;
                    shadowBottomLeft.getLayoutParams().height = height;

                    shadowBottomLeft.requestLayout();

                    shadowBottomRight.getLayoutParams().width = width;
                    shadowBottomRight.getLayoutParams().height = height;

                    shadowBottomRight.requestLayout();
                }
            }

            if ((int)x != (int)label.getX() || (int)y != (int)label.getY()) {
                label.setX(x);
                label.setY(y);

                if (shadowTopLeft != null) {
                    shadowTopLeft.setX(x - 1);
                    shadowTopLeft.setY(y - 1);
                    shadowTopLeft.setTranslationZ(label.getTranslationZ() - 1);

                    shadowTopRight.setX(x + 1);
                    shadowTopRight.setY(y - 1);
                    shadowTopRight.setTranslationZ(label.getTranslationZ() - 1);

                    shadowBottomLeft.setX(x - 1);
                    shadowBottomLeft.setY(y + 1);
                    shadowBottomLeft.setTranslationZ(label.getTranslationZ() - 1);

                    shadowBottomRight.setX(x + 1);
                    shadowBottomRight.setY(y + 1);
                    shadowBottomRight.setTranslationZ(label.getTranslationZ() - 1);
                }
            }
        }

        super.update(dt);
    }

    public void setTypeface(Typeface newTypeface) {
        // Skips the work when the same Typeface object is already set.
        if (newTypeface == label.getTypeface()) return;

        label.setTypeface(newTypeface);

        if (shadowTopLeft != null) {
            shadowTopLeft.setTypeface(newTypeface);
            shadowTopRight.setTypeface(newTypeface);
            shadowBottomLeft.setTypeface(newTypeface);
            shadowBottomRight.setTypeface(newTypeface);
        }
    }

    /**
     * Sets the shadows' visibility without checking the node's own visibility.
     */
    public void setShadowVisible(boolean _visible) {
        if (shadowTopLeft != null) {
            shadowTopLeft.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
            shadowTopRight.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
            shadowBottomLeft.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
            shadowBottomRight.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
        }

        this.shadowVisible = _visible;
        // Brings shadow text up to date, because setText skips the shadows while they are hidden.
        if (_visible && shadowTopLeft != null) {
            shadowTopLeft.setText(label.getText());
            shadowTopRight.setText(label.getText());
            shadowBottomLeft.setText(label.getText());
            shadowBottomRight.setText(label.getText());
        }
    }

    public void setFormattedText(String text, String[] formatArgs) {
        this.text = text;
        this.formatArgs = formatArgs;
        // The term is formatted at once if the node is visible; otherwise the pending flag waits
        // for the next visible update.
        formatPending = true;

        refreshText();
    }

    public void setMaxLines(int maxLines) {
        label.setMaxLines(maxLines);

        if (shadowTopLeft != null) {
            shadowTopLeft.setMaxLines(maxLines);
            shadowTopRight.setMaxLines(maxLines);
            shadowBottomLeft.setMaxLines(maxLines);
            shadowBottomRight.setMaxLines(maxLines);
        }
    }

    public void setText(String newText) {
        // An equal text leaves the label and shadows untouched.
        if (label.getText().equals(newText)) return;

        label.setText(newText);

        // While shadows are hidden their text is left as it was; setShadowVisible(true) brings it
        // up to date.
        if (!shadowVisible) return;

        if (shadowTopLeft != null) {
            shadowTopLeft.setText(newText);
            shadowTopRight.setText(newText);
            shadowBottomLeft.setText(newText);
            shadowBottomRight.setText(newText);
        }
    }
}

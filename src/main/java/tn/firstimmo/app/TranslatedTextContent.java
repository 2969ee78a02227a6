/*
 * Has the same shape as TranslatedIconContent, but for a text call. The ten stored values go to
 * LocalizationKt.translatedTextContent in constructor order, followed by the Composer and the
 * Integer given to invoke. Nothing is computed here: each field is handed over exactly as the
 * constructor received it.
 */
package tn.firstimmo.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function2;

/**
 * Holds the text and styling arguments of one call and passes them to translatedTextContent each
 * time it is invoked. All fields are final, so every invoke uses the same values.
 */
public final class TranslatedTextContent implements Function2 {
    public final String text;
    public final Modifier modifier;
    /**
     * color is held as a raw long rather than as a boxed colour object.
     */
    public final long color;
    /**
     * fontSize, letterSpacing and lineHeight also arrive as raw longs, the unboxed form of Compose
     * text units.
     */
    public final long fontSize;
    public final FontWeight fontWeight;
    public final long letterSpacing;
    public final long lineHeight;
    /**
     * style may carry its own size and colour. Which value wins over the separate fields is
     * decided by translatedTextContent, not here.
     */
    public final TextStyle style;
    public final int changed;
    public final int defaults;

    /**
     * Five of these parameters are longs, so swapping two of them would still compile and would
     * silently mix up colour, size and spacing.
     */
    public TranslatedTextContent(String text, Modifier modifier, long color, long fontSize,
            FontWeight fontWeight, long letterSpacing, long lineHeight, TextStyle style, int changed, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.letterSpacing = letterSpacing;
        this.lineHeight = lineHeight;
        this.style = style;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a Composer and p2 an Integer, or the casts throw ClassCastException.
        return LocalizationKt.translatedTextContent(this.text, this.modifier, this.color, this.fontSize, this.fontWeight, this.letterSpacing, this.lineHeight, this.style, this.changed, this.defaults, (Composer) p1, (Integer) p2);
    }
}

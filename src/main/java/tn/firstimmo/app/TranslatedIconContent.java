/*
 * Packages the arguments of a translatedIconContent call as a two-argument function object. The
 * stored call can then be passed wherever a Function2 is expected. On each call it forwards the
 * six stored fields in constructor order, followed by the Composer and the Integer it receives.
 */
package tn.firstimmo.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.jvm.functions.Function2;

/**
 * Holds the arguments of one call and passes them to translatedIconContent each time it is invoked.
 */
public final class TranslatedIconContent implements Function2 {
    public final ImageVector icon;
    public final String text;
    public final Modifier modifier;
    /**
     * tint is carried as a raw long rather than as a boxed colour object.
     */
    public final long tint;
    /**
     * changed and defaults are fixed at construction and passed before the Composer argument, so
     * every invocation reuses the same flag values.
     */
    public final int changed;
    public final int defaults;

    public TranslatedIconContent(ImageVector icon, String text, Modifier modifier, long tint,
            int changed, int defaults) {
        this.icon = icon;
        this.text = text;
        this.modifier = modifier;
        this.tint = tint;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a Composer and p2 an Integer, or the casts throw ClassCastException.
        return LocalizationKt.translatedIconContent(this.icon, this.text, this.modifier, this.tint, this.changed, this.defaults, (Composer) p1, (Integer) p2);
    }
}

/*
 * Formats integer ranges as localized captions and renders a paired range editor that combines a
 * RangeSlider with two digit-only text fields for the minimum and maximum. The caller owns the
 * committed values: `minimum` and `maximum` come in as parameters, and each accepted edit is
 * reported through `change`. Local drafts hold whatever the user is typing. A separate `validity`
 * callback reports whether both drafts currently form a legal range. Effects copy incoming
 * committed values back into the drafts unless that field has focus, so an external update never
 * overwrites text the user is editing.
 */
package tn.firstimmo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Uses the locale's integer format, so grouping separators follow the language tag; for example,
 * 12500 with "en" gives "12,500".
 */
internal fun numberForLocale(value: Int, language: String): String {
    return NumberFormat.getIntegerInstance(Locale.forLanguageTag(language)).format(value)
}

/**
 * A `kind` of "area" yields a surface caption in square metres; any other kind yields a budget
 * caption in TND. Languages other than "en" and "ar-TN" fall back to the French phrasing, which
 * puts a space before the colon.
 */
internal fun rangeCaption(kind: String, min: Int, max: Int, transaction: String, language: String): String {
    val formattedMin = numberForLocale(min, language)
    val formattedMax = numberForLocale(max, language)
    if (kind == "area") {
        return when {
            language == "en" -> "Area: $formattedMin\u2013$formattedMax m\u00b2"
            language == "ar-TN" -> "\u0627\u0644\u0645\u0633\u0627\u062d\u0629: \u0645\u0646 $formattedMin \u0644\u0640 $formattedMax \u0645\u00b2"
            else -> "Surface : $formattedMin\u2013$formattedMax m\u00b2"
        }
    }
    // Only "Louer" and "Séjour" get a per-month or per-night suffix; any other transaction leaves
    // the budget unsuffixed.
    val period = when (transaction) {
        "Louer" -> if (language == "en") " / month" else if (language == "ar-TN") " / \u0634\u0647\u0631" else " / mois"
        "S\u00e9jour" -> if (language == "en") " / night" else if (language == "ar-TN") " / \u0644\u064a\u0644\u0629" else " / nuit"
        else -> ""
    }
    return when {
        language == "en" -> "Budget: $formattedMin\u2013$formattedMax TND$period"
        language == "ar-TN" -> "\u0627\u0644\u0645\u064a\u0632\u0627\u0646\u064a\u0629: \u0645\u0646 $formattedMin \u0644\u0640 $formattedMax \u062f\u064a\u0646\u0627\u0631$period"
        else -> "Budget : $formattedMin\u2013$formattedMax TND$period"
    }
}

@Composable
internal fun NumericRangeFilter(
    kind: String,
    minimum: Int,
    maximum: Int,
    baseMaximum: Int,
    limit: Int,
    transaction: String,
    validity: (Boolean) -> Unit = {},
    change: (Int, Int) -> Unit
) {
    val language = LocalAppLanguage.current
    // Upper bound of the slider track. Including `maximum` and `minimum` lets a typed value above
    // `baseMaximum` widen the track, and the 1 keeps the range from collapsing to 0..0. For
    // example, base 500, max 800, limit 1000 gives 800.
    val cap = maxOf(baseMaximum, maximum, minimum, 1).coerceAtMost(limit)
    val minLabel = translate(if (kind == "area") "Surface minimum" else "Prix minimum", language)
    val maxLabel = translate(if (kind == "area") "Surface maximum" else "Prix maximum", language)

    // Committed values are clamped so that 0 ≤ displayMin ≤ displayMax ≤ limit, even when the
    // caller passes inconsistent numbers.
    val displayMin = minimum.coerceIn(0, limit)
    val displayMax = maximum.coerceIn(displayMin, limit)

    // Keyed on `kind`, so switching between area and price re-creates the drafts from the new
    // committed values.
    var minDraft by remember(kind) { mutableStateOf(displayMin.toString()) }
    var maxDraft by remember(kind) { mutableStateOf(displayMax.toString()) }
    var minFocused by remember { mutableStateOf(false) }
    var maxFocused by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Parsing as Long lets a ten-digit draft such as "9999999999" parse without Int overflow, so
    // it is rejected by the range check instead of failing to parse.
    val parsedMin = minDraft.toLongOrNull()
    val parsedMax = maxDraft.toLongOrNull()
    // Both drafts must parse, the minimum within 0..limit and the maximum within minimum..limit
    val isValid = parsedMin != null && parsedMax != null &&
        parsedMin in 0L..limit.toLong() && parsedMax in parsedMin..limit.toLong()

    // Runs on first composition and again each time validity flips, not on every keystroke.
    LaunchedEffect(isValid) {
        validity(isValid)
    }

    // Skips a field while it is focused, so the caller echoing back a value does not replace the
    // user's partial input.
    LaunchedEffect(displayMin, displayMax) {
        if (!minFocused) {
            minDraft = displayMin.toString()
        }
        if (!maxFocused) {
            maxDraft = displayMax.toString()
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            rangeCaption(kind, displayMin, displayMax, transaction, language),
            style = MaterialTheme.typography.titleSmall
        )
        // Slider values are rounded to whole numbers, the lower bound is clamped to 0..cap and the
        // upper to lower..cap. Focus is cleared first so neither field stays marked as focused and
        // the sync effect can update both drafts.
        RangeSlider(
            value = displayMin.toFloat()..displayMax.toFloat(),
            onValueChange = { range ->
                val lower = range.start.roundToInt().coerceIn(0, cap)
                val upper = range.endInclusive.roundToInt().coerceIn(lower, cap)
                focusManager.clearFocus()
                minDraft = lower.toString()
                maxDraft = upper.toString()
                change(lower, upper)
            },
            valueRange = 0f..cap.toFloat(),
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    // This description applies to the slider as a whole; each thumb below also
                    // announces its own localized value.
                    contentDescription = translate(
                        if (kind == "area") "Surface minimum et maximum" else "Budget minimum et maximum",
                        language
                    )
                },
            startThumb = {
                Box(
                    Modifier
                        .size(24.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape)
                        .semantics {
                            contentDescription = "$minLabel: ${numberForLocale(displayMin, language)}"
                        }
                )
            },
            endThumb = {
                Box(
                    Modifier
                        .size(24.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape)
                        .semantics {
                            contentDescription = "$maxLabel: ${numberForLocale(displayMax, language)}"
                        }
                )
            }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(
                value = minDraft,
                onValueChange = {
                    if (it.all(Char::isDigit) && it.length <= 10) {
                        // Input that is not all digits or longer than ten characters is refused,
                        // so the field keeps its previous text. An empty string passes and is kept
                        // as a draft without calling `change`.
                        minDraft = it
                        val value = it.toLongOrNull()
                        // A value is committed only while it stays within 0..displayMax. With
                        // displayMax 800, typing 900 keeps the draft and shows an error, but does
                        // not call `change`.
                        if (value != null && value in 0L..displayMax.toLong()) {
                            change(value.toInt(), displayMax)
                        }
                    }
                },
                label = { Text(minLabel) },
                singleLine = true,
                isError = minDraft.isNotEmpty() && (parsedMin == null || parsedMin > displayMax || parsedMin < 0L),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                textStyle = TextStyle(textDirection = TextDirection.Ltr),
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged {
                        // When the field loses focus, any uncommitted or invalid text is replaced
                        // by the committed minimum.
                        minFocused = it.isFocused
                        if (!it.isFocused) {
                            minDraft = displayMin.toString()
                        }
                    }
            )
            OutlinedTextField(
                value = maxDraft,
                onValueChange = {
                    if (it.all(Char::isDigit) && it.length <= 10) {
                        maxDraft = it
                        val value = it.toLongOrNull()
                        // Checked against `limit` rather than `cap`, so a typed maximum can exceed
                        // the current slider track.
                        if (value != null && value in displayMin.toLong()..limit.toLong()) {
                            change(displayMin, value.toInt())
                        }
                    }
                },
                label = { Text(maxLabel) },
                singleLine = true,
                isError = maxDraft.isNotEmpty() && (parsedMax == null || parsedMax < displayMin || parsedMax > limit),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                textStyle = TextStyle(textDirection = TextDirection.Ltr),
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged {
                        // When the field loses focus, the draft reverts to the committed maximum,
                        // dropping text that was never accepted.
                        maxFocused = it.isFocused
                        if (!it.isFocused) {
                            maxDraft = displayMax.toString()
                        }
                    }
            )
        }
        // Shown whenever both drafts are non-empty but `isValid` is false. This includes a value
        // above `limit`, not only a minimum greater than the maximum.
        if (!isValid && minDraft.isNotEmpty() && maxDraft.isNotEmpty()) {
            Text(
                "Le minimum ne peut pas d\u00e9passer le maximum.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

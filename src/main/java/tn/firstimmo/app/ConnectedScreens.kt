/*
 * Three Material dialogs for a signed-in area: an e-mail/social sign-in and registration form, a
 * message composer for asking about a property, and a read-only list of past inquiries. Each
 * dialog keeps its own typed text in remembered state, while the caller owns the busy and error
 * values and performs the real work through the callbacks. While busy is true, the first two
 * dialogs disable their inputs and buttons and ignore outside dismissal.
 */
package tn.firstimmo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The caller runs the network work for the email form or a provider's sign-in and reports back
 * through busy and error. The authenticate callback receives name, email, password and the
 * register flag in that order. The name is passed in sign-in mode too, and may still hold text
 * typed before switching modes.
 */
@Composable
fun AuthDialog(
    busy: Boolean,
    error: String,
    close: () -> Unit,
    providers: List<AuthProvider> = emptyList(),
    providerAction: (String) -> Unit = {},
    authenticate: (String, String, String, Boolean) -> Unit,
) {
    // Register switches the dialog between sign-in and account creation. The four values survive
    // mode toggles because they are remembered together, but they reset when the dialog leaves
    // composition.
    var register by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Outside taps and back presses are ignored while busy, so an in-flight request cannot be
    // abandoned halfway; the "Plus tard" button is disabled for the same reason.
    AlertDialog(
        onDismissRequest = { if (!busy) close() },
        title = {
            Text(
                when {
                    register -> "Créer mon compte"
                    else -> "Heureux de vous retrouver"
                }
            )
        },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    "Synchronisez vos favoris, vos recherches et votre projet entre le site et l’application."
                )
                providers.forEach { provider ->
                    OutlinedButton(
                        onClick = { providerAction(provider.id) },
                        enabled = provider.enabled && !busy,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Any id other than "google" or "facebook" falls through to the Apple
                        // label, so an unexpected provider id would be shown as Apple.
                        val label = when (provider.id) {
                            "google" -> "Continuer avec Google"
                            "facebook" -> "Continuer avec Facebook"
                            else -> "Continuer avec Apple"
                        }
                        // Disabled providers stay visible with a "bientôt" suffix, and their
                        // button is disabled rather than hidden.
                        Text(if (provider.enabled) label else "$label · bientôt")
                    }
                }
                // The note appears as soon as at least one listed provider is disabled; it never
                // appears with an empty provider list.
                if (providers.any { !it.enabled }) {
                    Text(
                        "Les connexions sociales non configurées sont désactivées.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                HorizontalDivider()
                Text(
                    "Ou avec votre e-mail",
                    style = MaterialTheme.typography.labelMedium,
                )
                if (register) {
                    // Input is silently truncated with take: pasting 150 characters keeps the
                    // first 100. The email and password fields apply the same rule with limits of
                    // 254 and 128.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it.take(100) },
                        label = { Text("Nom complet") },
                        enabled = !busy,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it.take(254) },
                    label = { Text("E-mail") },
                    enabled = !busy,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth()
                )
                // The supporting text mentions the 12-character minimum only in register mode, but
                // the confirm button requires at least 12 characters in both modes.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it.take(128) },
                    label = { Text("Mot de passe") },
                    supportingText = {
                        Text(if (register) "12 caractères minimum" else "Votre mot de passe local")
                    },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    enabled = !busy,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // A blank or whitespace-only error shows nothing, so the caller clears the message
                // by passing an empty string.
                if (error.isNotBlank()) {
                    Text(error, color = MaterialTheme.colorScheme.error)
                }
                if (busy) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                // Toggling is blocked while busy, so the register flag cannot change between
                // submission and the caller's response.
                TextButton(
                    enabled = !busy,
                    onClick = { register = !register }
                ) {
                    Text(
                        if (register) "Déjà un compte ? Se connecter"
                        else "Première visite ? Créer un compte"
                    )
                }
                Text(
                    "Aucun e-mail de vérification ou de récupération n’est envoyé dans cette première version.",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            Button(
                enabled = !busy &&
                    email.contains("@") &&
                    password.length >= 12 &&
                    (!register || name.trim().length >= 2),
                onClick = { authenticate(name, email, password, register) }
            ) {
                // The button enables only when not busy, the email contains "@", the password has
                // at least 12 characters, and, when registering, the trimmed name has at least 2
                // characters. For example, a name of " A " trims to length 1 and keeps the button
                // disabled in register mode, while sign-in mode ignores the name.
                Text(if (register) "Créer et initialiser" else "Se connecter et synchroniser")
            }
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = close) {
                // Closing here never calls authenticate; any typed values are discarded along with
                // the dialog.
                Text("Plus tard")
            }
        }
    )
}

/**
 * The send callback receives the trimmed message, and the caller is responsible for clearing busy
 * and either closing the dialog or setting error.
 */
@Composable
fun InquiryDialog(
    property: Property,
    busy: Boolean,
    error: String,
    close: () -> Unit,
    send: (String) -> Unit,
) {
    val language = LocalAppLanguage.current
    // The prefilled text is chosen once, from the language at first composition; remember has no
    // key, so a language change while the dialog is open leaves the text untouched. Only the
    // "ar-TN" variant passes the city through translate, while the others insert it unchanged.
    var body by remember {
        mutableStateOf(
            when (language) {
                "en" -> "Hello, I would like to know more about this property in ${property.city}."
                "ar-TN" -> "عسلامة، نحب نعرف أكثر على العقار هذا في ${translate(property.city, language)}."
                else -> "Bonjour, je souhaite en savoir plus sur ce bien à ${property.city}."
            }
        )
    }
    AlertDialog(
        onDismissRequest = { if (!busy) close() },
        title = { Text("Question sur ce bien") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(property.title)
                // The message is capped at 3000 characters by truncation.
                OutlinedTextField(
                    value = body,
                    onValueChange = { body = it.take(3000) },
                    label = { Text("Votre message") },
                    minLines = 4,
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    "Votre demande sera enregistrée dans votre espace. L’envoi d’e-mails et les réponses du conseiller ne sont pas encore configurés.",
                    style = MaterialTheme.typography.bodySmall
                )
                // Errors are shown below the field, and the typed message is kept so the user can
                // retry.
                if (error.isNotBlank()) {
                    Text(
                        error,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                if (busy) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !busy && body.trim().length >= 10,
                onClick = { send(body.trim()) }
            ) {
                // The button enables only when not busy and the trimmed body has at least 10
                // characters. For example, "  Bonjour  " trims to 7 characters and stays disabled.
                Text("Envoyer la demande")
            }
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = close) {
                Text("Annuler")
            }
        }
    )
}

/**
 * Unlike the other two dialogs, this one has no busy state, so it can always be dismissed by an
 * outside tap or the close button.
 */
@Composable
fun InquiryHistory(
    items: List<Inquiry>,
    close: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = close,
        title = { Text("Mes demandes") },
        confirmButton = {
            TextButton(onClick = close) {
                Text("Fermer")
            }
        },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The empty-state hint is shown only when there are no items; otherwise the list
                // renders alone.
                if (items.isEmpty()) {
                    Text("Aucune demande enregistrée. Contactez-nous depuis une fiche de bien.")
                }
                // Items are rendered in the order given, with the date shown as the preformatted
                // string it arrives as. The same fixed status line follows each entry, and a
                // divider follows every entry, including the last.
                items.forEach { inquiry ->
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(inquiry.title, style = MaterialTheme.typography.titleMedium)
                        Text(inquiry.date, style = MaterialTheme.typography.bodySmall)
                        Text(inquiry.body)
                        Text(
                            "Demande enregistrée · réponse non configurée",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall
                        )
                        HorizontalDivider()
                    }
                }
            }
        }
    )
}

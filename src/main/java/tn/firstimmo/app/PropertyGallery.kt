/*
 * Shows a property's images in a swipeable pager with a page counter, falling back to Architecture
 * when there are no images. Tapping a page either opens a full-screen dialog or calls onOpen. The
 * expanded flag, keyed on the property id, controls the dialog. The inline pager's current page
 * sets where the dialog's own pager starts.
 */
package tn.firstimmo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

fun imageUrl(url: String): String {
    return if (url.startsWith("/")) "https://listings.example$url" else url
}

@Composable
fun PropertyGallery(
    p: Property,
    modifier: Modifier = Modifier,
    fullscreen: Boolean = true,
    onOpen: (() -> Unit)? = null,
) {
    // Keyed on p.id, so switching to another property resets the flag and the dialog closes.
    var expanded by remember(p.id) { mutableStateOf(false) }
    // The page count is floored at 1, so the state still has a valid page when the image list is
    // empty.
    val pager = rememberPagerState(pageCount = { p.images.size.coerceAtLeast(1) })
    // With no images, only Architecture is drawn and nothing can set expanded, so the dialog never
    // shows.
    if (p.images.isEmpty()) { Architecture(p.id, modifier); return }

    Box(modifier = modifier) {
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(enabled = fullscreen || onOpen != null) {
                        // fullscreen wins over onOpen, which is called only when fullscreen is
                        // false; with neither, the click is disabled.
                        if (fullscreen) expanded = true else onOpen?.invoke()
                    },
            ) {
                // Drawn under the image, so it stays visible while the image loads or if loading
                // fails.
                Architecture(p.id, Modifier.fillMaxSize())
                AsyncImage(
                    model = imageUrl(p.images[page]),
                    contentDescription = "${translate(p.title, LocalAppLanguage.current)}, ${page + 1} / ${p.images.size}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // currentPage is zero-based, so the first of three images reads "1 / 3".
        Surface(
            modifier = Modifier.align(Alignment.BottomEnd).padding(14.dp),
            shape = MaterialTheme.shapes.small,
            color = Color.Black.copy(alpha = 0.65f),
            contentColor = Color.White,
        ) { Text("${pager.currentPage + 1} / ${p.images.size}", Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) }
    }

    if (expanded) {
        Dialog(onDismissRequest = { expanded = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Starts at the inline page, but its later position is not written back, so the inline
            // pager keeps its old page after closing.
            val full = rememberPagerState(initialPage = pager.currentPage, pageCount = { p.images.size })
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // Fit instead of Crop, so each photo shows whole on the black background.
                HorizontalPager(full, Modifier.fillMaxSize()) { page -> AsyncImage(model = imageUrl(p.images[page]), contentDescription = "${translate(p.title, LocalAppLanguage.current)}, ${page + 1}", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
                FilledIconButton(onClick = { expanded = false }, modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(16.dp)) { Icon(Icons.Default.Close, "Close") }
                Text("${full.currentPage + 1} / ${p.images.size} · Photos de démonstration", color = Color.White, modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(24.dp))
            }
        }
    }
}

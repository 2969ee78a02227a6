/*
 * Sets the shared inquiryHistory flag to true; nothing here resets it.
 */
package tn.firstimmo.app

import androidx.compose.runtime.MutableState

internal fun openInquiryHistory(inquiryHistory: MutableState<Boolean>) {
    inquiryHistory.value = true
}

/*
 * Holds one stay record: property id, checkin and checkout strings, guests, total, status, title.
 */
package tn.firstimmo.app

data class RemoteStay(
    val id: String, val propertyId: Int, val checkin: String,
    val checkout: String, val guests: Int, val total: Int,
    val status: String, val title: String,
)

/*
 * Holds one visit record: its id, property id, status and date string.
 */
package tn.firstimmo.app

data class RemoteVisit(
    val id: String, val propertyId: Int, val status: String, val date: String,
)

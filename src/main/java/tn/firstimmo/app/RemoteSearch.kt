/*
 * Pairs a SavedSearch with a string id as one immutable value.
 */
package tn.firstimmo.app

data class RemoteSearch(val id: String, val search: SavedSearch)

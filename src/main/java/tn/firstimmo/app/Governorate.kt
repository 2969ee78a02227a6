/*
 * Plain value holder for a governorate's id, its name and its arabic text.
 */
package tn.firstimmo.app

data class Governorate(val id: String, val name: String, val arabic: String)

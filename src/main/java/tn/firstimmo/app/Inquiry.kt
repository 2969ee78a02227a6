/*
 * Plain value holder for an inquiry's title, body and date, all kept as strings.
 */
package tn.firstimmo.app

data class Inquiry(val title: String, val body: String, val date: String)

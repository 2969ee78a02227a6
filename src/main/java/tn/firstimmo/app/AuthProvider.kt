/*
 * Plain value holder for an auth provider's id, enabled flag and start URL.
 */
package tn.firstimmo.app

data class AuthProvider(val id: String, val enabled: Boolean, val startUrl: String)

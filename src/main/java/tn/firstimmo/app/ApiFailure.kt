/*
 * Carries the HTTP status alongside the server's error text or the fallback message.
 */
package tn.firstimmo.app

class ApiFailure(
    val status: Int,
    message: String,
) : Exception(message)

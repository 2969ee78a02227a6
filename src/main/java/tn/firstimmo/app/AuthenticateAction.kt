/*
 * Wraps authenticate in an AgencyApi receiver lambda so perform can run it.
 */
package tn.firstimmo.app

fun authenticateAction(
    name: String,
    email: String,
    password: String,
    register: Boolean,
): suspend AgencyApi.() -> Unit = {
    authenticate(name, email, password, register)
}

/*
 * Wraps send for a property and message body in an AgencyApi receiver lambda.
 */
package tn.firstimmo.app

fun sendInquiryAction(property: Property, body: String): suspend AgencyApi.() -> Unit = {
    send(property, body)
}

/*
 * Wraps searchBounds for the box in an AgencyApi receiver lambda.
 */
package tn.firstimmo.app

fun searchBoundsAction(box: List<Double>): suspend AgencyApi.() -> Unit = {
    searchBounds(box)
}

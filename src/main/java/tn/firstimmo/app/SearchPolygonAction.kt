/*
 * Wraps searchPolygon for the point lists in an AgencyApi receiver lambda.
 */
package tn.firstimmo.app

fun searchPolygonAction(points: List<List<Double>>): suspend AgencyApi.() -> Unit = {
    searchPolygon(points)
}

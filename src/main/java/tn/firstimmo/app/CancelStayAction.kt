/*
 * Cancels the given stay by its id through the API when invoked.
 */
package tn.firstimmo.app

internal class CancelStayAction(
    private val api: AgencyApi,
    private val stay: RemoteStay,
) : suspend () -> Unit {
    override suspend fun invoke() {
        api.cancelStay(stay.id)
    }
}

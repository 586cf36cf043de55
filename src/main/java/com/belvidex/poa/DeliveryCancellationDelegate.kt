/*
 * Receives the reason text chosen on the cancellation screen.
 */
package com.belvidex.poa

interface DeliveryCancellationDelegate {
    fun unableToVerify(reason: String)
}

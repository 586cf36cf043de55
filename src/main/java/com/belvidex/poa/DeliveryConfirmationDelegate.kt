/*
 * Called after the delivery confirmation screen is dismissed by its done button.
 */
package com.belvidex.poa

interface DeliveryConfirmationDelegate {
    fun completed()
}

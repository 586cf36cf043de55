/*
 * Receives one of two outcome callbacks: success, or unable to verify.
 */
package com.belvidex.poa

interface ProofOfAgeDelegate {
    fun success()
    fun unableToVerify()
}

package com.belvidex.facade

/**
 * Une demande qui a été rejetée en raison d'une erreur réseau.
 */
class RestApiNetworkErrorResponse<T> internal constructor() : RestApiFailedResponse<T>(null)

package com.belvidex.facade

/**
 * Une demande qui a réussi.
 * @property response la réponse de la demande
 */
class RestApiOKResponse<T> internal constructor(response: T?) : RestApiResponse<T>("OK", response)

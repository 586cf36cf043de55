package com.belvidex.facade

/**
 * Une demande qui a été rejetée pour une raison indéterminée.
 * @property message message d'erreur à afficher
 */
class RestApiUnknownFailedResponse<T> internal constructor(message: String?) : RestApiFailedResponse<T>(message)

package com.belvidex.facade

/**
 * Une demande qui a été rejetée en raison d'une erreur 403 « Non autorisé ».
 * @property message message d'erreur à afficher
 */
class RestApi403FailedResponse<T> internal constructor(message: String?) : RestApiFailedResponse<T>(message)

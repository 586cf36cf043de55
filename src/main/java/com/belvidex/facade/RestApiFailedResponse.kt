package com.belvidex.facade

/**
 * Échec d'une requête au backend REST.
 * @property message message d'erreur à afficher
 */
abstract class RestApiFailedResponse<T>(message: String?) : RestApiResponse<T>(message, null)

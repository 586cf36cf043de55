package com.belvidex.facade

/**
 * Résultat d'une requête au backend REST.
 * @param message message ("OK" si réussite, null si erreur réseau)
 * @property response réponse du backend (null si échec)
 */
abstract class RestApiResponse<T>(val message: String?, val response: T?)

package com.belvidex.dialog

import android.os.Handler
import android.os.Looper

/**
 *  Exécutez un appel d'interface utilisateur différé sur le thread principal.
 *  @param milliseconds temps d'attente avant d'exécuter le gestionnaire
 *  @param handler le gestionnaire à exécuter après le délai.
 */
fun doAfter(milliseconds: Long, handler: () -> Unit) {
    // Posting to the main looper's handler runs the callback on the UI thread even when called
    // from a background thread, after the given delay.
    Handler(Looper.getMainLooper()).postDelayed({
        handler()
    }, milliseconds)
}

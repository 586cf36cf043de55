package com.belvidex.poa

/**
 * A completion block for dismiss_animated_completion, which calls its handle() by name.
 */
fun interface ClassWithoutParamAndResult {
    /**
     * Renaming handle breaks the by-name call from dismiss_animated_completion.
     */
    fun handle()
}

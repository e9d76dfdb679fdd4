/*
 * Exposes kotlinx's Main dispatcher, read again on each access, under an object the app owns.
 */
package com.pelnenix.util.coroutines

import kotlinx.coroutines.MainCoroutineDispatcher

/** The app's coroutine dispatchers. */
object Dispatchers {
    val main: MainCoroutineDispatcher
        get() = kotlinx.coroutines.Dispatchers.Main
}

/*
 * Runs a loader off the main thread inside the owner's lifecycleScope and hands its result to a
 * callback on the main thread. DeferredWrapper carries the Deferred together with its Lifecycle,
 * so then can launch in the same lifecycle's scope. Both coroutines are cancelled when that
 * lifecycle is destroyed.
 */
package com.oplus.obteRo.common.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Similar to AsyncTask, It will call body on [context], and call then extension on UI thread.
 * loadAsyncExtension, load在后台线程, then在ui thread执行.
 */
fun <T : Any> LifecycleOwner.loadAsync(context: CoroutineContext = Dispatchers.Default, loader: () -> T): DeferredWrapper<T> {
    // CoroutineStart.DEFAULT starts the loader at once, whether or not then is ever called.
    val deferred = lifecycleScope.async(context = context, start = CoroutineStart.DEFAULT) { loader() }
    return DeferredWrapper(lifecycle, deferred)
}

/**
 * 如果load body内还有异步也卸载这里
 */
fun <T : Any> LifecycleOwner.loadSuspendAsync(
    context: CoroutineContext = Dispatchers.Default,
    loader: suspend () -> T
): DeferredWrapper<T> {
    val deferred = lifecycleScope.async(context = context, start = CoroutineStart.DEFAULT) { loader() }
    return DeferredWrapper(lifecycle, deferred)
}

infix fun <T : Any> DeferredWrapper<T>.then(block: (T) -> Unit) = lifecycle.coroutineScope.launch(Dispatchers.Main) {
    // An exception thrown by the loader resurfaces from await, is logged here and is rethrown.
    try { block(deferred.await()) }
    catch (e: Exception) {
        ORiderLog.e("Exception in then()!")
        throw e
    }
}

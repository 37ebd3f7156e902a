package com.oplus.obteRo.common.utils

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.Deferred

/**
 * Lifecycle-Aware Deferred
 */
data class DeferredWrapper<out T : Any>(
    val lifecycle: Lifecycle,
    val deferred: Deferred<T>
)

package com.oplus.obteRo.common.mvvm.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.n_2
import androidx.lifecycle.t_2
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A BaseViewModel is a ViewModel that provides a coroutine scope to launch coroutines in.
 */
open class BaseVM:ViewModel(), n_2 {

    /**
     * Built only when first read; lazy guards this against concurrent first reads.
     */
    val errLiveData: t_2<Exception> by lazy {  t_2<Exception>() }


    /**
     * Launch a coroutine in the view model's scope; the block runs on a background
     * dispatcher, its result goes to liveData and any exception to errLiveData.
     *
     * @param block The block of code to be executed.
     */
    fun <T> launchUI(liveData: t_2<T>?, block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            try {
                // The block runs on the IO pool, then execution resumes on the viewModelScope
                // dispatcher.
                val invoke = withContext(Dispatchers.IO) {
                    block.invoke(this)
                }
                // A null liveData discards the result.
                liveData?.m(invoke)
            } catch (e : Exception){
                // Only Exception subclasses are caught here.
                errLiveData.m(e)
            }
        }
    }

    /**
     * Called when the ViewModel is no longer used and will be destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}

package com.oplus.obteRo.common.mvvm.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A BaseViewModel is a ViewModel that provides a coroutine scope to launch coroutines in.
 */
open class BaseVM:ViewModel(), LifecycleObserver {

    /**
     * Built only when first read; lazy guards this against concurrent first reads.
     */
    val errLiveData: MutableLiveData<Exception> by lazy {  MutableLiveData<Exception>() }


    /**
     * Launch a coroutine in the view model's scope; the block runs on a background
     * dispatcher, its result goes to liveData and any exception to errLiveData.
     *
     * @param block The block of code to be executed.
     */
    fun <T> launchUI(liveData: MutableLiveData<T>?, block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            try {
                // The block runs on the IO pool, then execution resumes on the viewModelScope
                // dispatcher.
                val invoke = withContext(Dispatchers.IO) {
                    block.invoke(this)
                }
                // A null liveData discards the result.
                liveData?.setValue(invoke)
            } catch (e : Exception){
                // Only Exception subclasses are caught here.
                errLiveData.setValue(e)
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

package com.oplus.obteRo.common.mvvm.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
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
open class BaseAVM(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver {

    /**
     * Created on first access; lazy synchronizes that creation by default.
     */
    val errLiveData: MutableLiveData<Exception> by lazy { MutableLiveData<Exception>() }


    /**
     * Launch a coroutine in the view model's scope; the block runs on a background
     * dispatcher, its result goes to liveData and any exception to errLiveData.
     *
     * @param block The block of code to be executed.
     */
    fun <T> launchUI(liveData: MutableLiveData<T>?, block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            try {
                // The block runs on the IO pool; its value returns to the viewModelScope
                // dispatcher before reaching liveData.
                val invoke = withContext(Dispatchers.IO) {
                    block.invoke(this)
                }
                // With a null liveData the result is dropped.
                liveData?.setValue(invoke)
            } catch (e: Exception) {
                // Exceptions thrown by the block end here; other Throwables still propagate.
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

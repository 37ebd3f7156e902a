package com.oplus.obteRo.common.mvvm.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.d_2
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
open class BaseAVM(application: Application) : AndroidViewModel(application), d_2 {

    /**
     * Created on first access; lazy synchronizes that creation by default.
     */
    val errLiveData: t_2<Exception> by lazy { t_2<Exception>() }


    /**
     * Launch a coroutine in the view model's scope; the block runs on a background
     * dispatcher, its result goes to liveData and any exception to errLiveData.
     *
     * @param block The block of code to be executed.
     */
    fun <T> launchUI(liveData: t_2<T>?, block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            try {
                // The block runs on the IO pool; its value returns to the viewModelScope
                // dispatcher before reaching liveData.
                val invoke = withContext(Dispatchers.IO) {
                    block.invoke(this)
                }
                // With a null liveData the result is dropped.
                liveData?.m(invoke)
            } catch (e: Exception) {
                // Exceptions thrown by the block end here; other Throwables still propagate.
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

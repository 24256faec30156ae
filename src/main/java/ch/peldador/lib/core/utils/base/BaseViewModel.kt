package ch.peldador.lib.core.utils.base

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    /**
     * LiveData for getting result from fragments dialogs
     * * */
    val onFragmentResult: MutableLiveData<Bundle> = MutableLiveData()
}

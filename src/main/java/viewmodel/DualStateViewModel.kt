/*
 * Holds two untyped LiveData values, each created lazily on first access.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DualStateViewModel : ViewModel() {
    val firstState by lazy { MutableLiveData<Any>() }
    val secondState by lazy { MutableLiveData<Any>() }
}

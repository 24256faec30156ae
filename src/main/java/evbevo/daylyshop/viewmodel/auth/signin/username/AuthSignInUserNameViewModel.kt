/*
 * Keeps the typed sign-in text in an AuthEmailModel and publishes through onValidUserName whether
 * it passes isEmail.
 */
package evbevo.daylyshop.viewmodel.auth.signin.username

import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.extensions.isEmail

import evbevo.daylyshop.services.models.AuthEmailModel
import evbevo.daylyshop.utils.base.BaseViewModel

class AuthSignInUserNameViewModel: BaseViewModel() {

    val authEmailModel = AuthEmailModel()

    val onValidUserName = MutableLiveData<Boolean>()

    init {
        // Starts false so the name counts as invalid until text arrives.
        onValidUserName.value = false
    }

    fun onUserNameChange(text: String) {
        authEmailModel.email = text
        onValidUserName.value = text.isEmail()
    }
}

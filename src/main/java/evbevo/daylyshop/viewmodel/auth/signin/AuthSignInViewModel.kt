/*
 * Declares a view model with no members beyond those BaseViewModel provides.
 */
package evbevo.daylyshop.viewmodel.auth.signin

import evbevo.daylyshop.utils.base.BaseViewModel

class AuthSignInViewModel : BaseViewModel()

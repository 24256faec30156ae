/*
 * Declares a view model that adds no members to BaseViewModel.
 */
package evbevo.daylyshop.viewmodel.auth

import evbevo.daylyshop.utils.base.BaseViewModel

class AuthViewModel : BaseViewModel()

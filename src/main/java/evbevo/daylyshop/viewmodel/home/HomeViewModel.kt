/*
 * Declares an empty view model whose only behavior is inherited from BaseViewModel.
 */
package evbevo.daylyshop.viewmodel.home

import evbevo.daylyshop.utils.base.BaseViewModel

class HomeViewModel : BaseViewModel()

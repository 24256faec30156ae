/*
 * Adds no members or behaviour of its own to BaseViewModel.
 */
package evbevo.daylyshop.viewmodel.home.setting.howto.webview

import evbevo.daylyshop.utils.base.BaseViewModel

class HomeSettingHowToWebviewViewModel : BaseViewModel()

/*
 * Declares a BaseViewModel subclass with no state or methods of its own.
 */
package evbevo.daylyshop.viewmodel.home.scanqr.common

import evbevo.daylyshop.utils.base.BaseViewModel

class CommonScannerViewModel : BaseViewModel() {


}

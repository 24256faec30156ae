/*
 * Gives activities a static slot holding one registered instance, a lazily created view model, and
 * single-slot hooks for back presses and activity results. init must run before getActivity or
 * getMainActivity, which throw on null, while getContext returns null instead. Each setter
 * replaces any earlier listener.
 */
package ch.peldador.lib.core.utils.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

open class BaseActivity:AppCompatActivity() {
    companion object {
        /**
         * Keeps a strong reference to the last activity passed to init until another call replaces
         * it.
         */
        private var mMainActivity: BaseActivity? = null
        fun  init(mMainActivity: BaseActivity) {
            Companion.mMainActivity = mMainActivity
        }

        fun  getContext(): Context? {
            return if (mMainActivity == null) {
                null
            } else mMainActivity!!.baseContext
        }

        fun  getActivity(): Activity {
            return mMainActivity!!;
        }

        fun  getMainActivity(): BaseActivity {
            return mMainActivity!!
        }
    }
    /**
     * Created on first access and scoped to this activity.
     */
    val vm:BaseViewModel by lazy {
        ViewModelProviders.of(this).get(BaseViewModel::class.java)
    }
    private var onBackListener:OnBackListener? = null
    private var onFragmentActivityResult:OnFragmentActivityResult? = null
    interface OnBackListener{
        fun onBackListener()
    }
    interface OnFragmentActivityResult{
        fun onFragmentActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
    /**
     * Super is never called, so with no listener set a back press does nothing.
     */
    override fun onBackPressed() {
        if(onBackListener != null)onBackListener!!.onBackListener()
    }
    fun setOnFragmentActivityResult(onFragmentActivityResult:OnFragmentActivityResult){
        this.onFragmentActivityResult = onFragmentActivityResult
    }
    fun setOnBackListener(onBackListener:OnBackListener){
        this.onBackListener = onBackListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the framework's own handling in super.
        if(onFragmentActivityResult != null)onFragmentActivityResult!!.onFragmentActivityResult(requestCode, resultCode, data)
    }
}

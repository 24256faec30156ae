/*
 * Lets the user confirm a password to recover a PIN, showing the admin email from a ProfileModel
 * passed in the fragment arguments. The view model validates the typed password, which enables the
 * confirm button. Confirming posts a PIN-forgot request, and a non-empty session token in the
 * result navigates to the set-PIN screen with the forgot-PIN action. The forgot-password link
 * posts a separate request and stays disabled while the view model's onCoolDown value counts down.
 * That value lives in the view model, and this fragment's timer is cancelled in onStop and
 * restarted in onStart.
 */
package evbevo.daylyshop.view.ui.auth.signpin.forgotpin

import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import ch.peldador.lib.core.utils.extensions.toPx
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.ui.auth.signin.setpin.AuthSignInSetPinFragment
import evbevo.daylyshop.viewmodel.auth.signpin.forgotpin.AuthSignPinForgotPinViewModel
import kotlinx.android.synthetic.main.auth_sign_pin_forgot_pin_fragment.view.*

class AuthSignPinForgotPinFragment : BaseFragment<AuthSignPinForgotPinViewModel>() {
    companion object {
        val TAG: String = AuthSignPinForgotPinFragment::class.java.simpleName
        /**
         * Argument key read in onSetUpInstance, so callers should build the arguments with
         * getBundle.
         */
        var BUNDLE_PROFILE_MODEL = "BUNDLE_PROFILE_MODEL"
            private set

        fun getBundle(profileModel: ProfileModel): Bundle {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_PROFILE_MODEL, profileModel)
            return bundle
        }
    }

    // Kept so the running countdown can be cancelled on stop or before a new one starts.
    private var mCoolDown: CountDownTimer? = null

    override fun onCreateViewModel(): Class<AuthSignPinForgotPinViewModel> {
        return AuthSignPinForgotPinViewModel::class.java
    }

    override fun onSetUpInstance() {
        // The non-null assertion on arguments fails if the fragment is created without getBundle.
        vm.setProfileModel(arguments!!.getParcelable(BUNDLE_PROFILE_MODEL))
    }

    override fun onSetUpViews() {
        requireView().toolbar.also {
            ViewCompat.setElevation(it, 4F.toPx(context!!))
        }
    }

    override fun onSetUpListeners() {
        requireView().btBack.setOnClickListener {
            back()
        }

        requireView().etPassword.addTextChangedListener {
            vm.changePassword(it)
        }

        requireView().btConfirm.setOnClickListener {
            vm.apply {
                callPostMePinForgotEmail(context!!).observe(
                    this@AuthSignPinForgotPinFragment,
                    Observer { callPostMePinForgotEmailResponse(context!!, it!!) }
                )
            }
        }

        requireView().tvForgotPassword.setOnClickListener {
            // The link is disabled and the timer started by the onCoolDown observer, not here.
            vm.startCoolDown()
            vm.apply {
                callPostMePasswordForgot(context!!).observe(
                    this@AuthSignPinForgotPinFragment,
                    Observer { callPostMePasswordForgotResponse(context!!, it!!) }
                )
            }
        }
    }

    override fun onObserveViewModel() {
        vm.apply {
            onSetProfileModel.observe(this@AuthSignPinForgotPinFragment, Observer {
                requireView().tvHeader.also { tvEmail -> tvEmail.text = it!!.adminEmail }
            })

            onValidPassword.observe(this@AuthSignPinForgotPinFragment, Observer {
                requireView().etPassword.setValidIcon(it!!)
                requireView().btConfirm.isEnabled = it
            })

            onLoading.observe(this@AuthSignPinForgotPinFragment, Observer {
                showLoading(it!!)
            })
            onShowAlert.observe(this@AuthSignPinForgotPinFragment, Observer {
                showAlert(view!!, it!!)
                // The password field is cleared after every alert, including the success message
                // shown for the forgot-password request.
                requireView().etPassword.setText("")
            })

            onPostMePinForgotEmailSuccess.observe(this@AuthSignPinForgotPinFragment, Observer { authModel ->
                authModel?.run {
                    // An empty token leaves the user on this screen and keeps the cool-down
                    // running.
                    if (sessionToken.isNotEmpty()) {
                        stopCoolDown()
                        goto(R.id.authSignInSetPinFragment, AuthSignInSetPinFragment.getBundle(AuthSignInSetPinFragment.ACTION_FORGOT_PIN))
                    }
                }
            })

            onPostMePasswordForgotSuccess.observe(this@AuthSignPinForgotPinFragment, Observer {
                if (it!!.isSuccess) {
                    showAlert(view!!, it.message)
                }
            })

            onCoolDown.observe(this@AuthSignPinForgotPinFragment, Observer {
                // Negative values are clamped, so -500 is treated as 0 and re-enables the link.
                val time = when {
                    it!! < 0 -> 0L
                    else -> it
                }
                // Only the exact value 16000 starts a timer; values such as 15000 written by ticks
                // only keep the link grey and disabled.
                when (time) {
                    // a freshly started cool-down kicks off the countdown timer
                    16000L -> {
                        requireView().tvForgotPassword.setTextColor(ContextCompat.getColor(context!!, R.color.grey))
                        requireView().tvForgotPassword.isEnabled = false
                        coolDownGetOtp()
                    }
                    0L -> {
                        requireView().tvForgotPassword.setTextColor(ContextCompat.getColor(context!!, R.color.orange))
                        requireView().tvForgotPassword.isEnabled = true
                    }
                    else -> {
                        requireView().tvForgotPassword.setTextColor(ContextCompat.getColor(context!!, R.color.grey))
                        requireView().tvForgotPassword.isEnabled = false
                    }
                }
            })
        }
    }

    override fun onViewReady() {

    }

    override fun onResume() {
        super.onResume()
        requireView().etPassword.run {
            requestFocus()
            showSoftInput(this)
        }
    }

    override fun onStart() {
        super.onStart()
        requireView().etPassword.setText("")
        // Resumes an interrupted cool-down from the stored remainder; for example, 9000 left at
        // stop restarts a 9000 ms timer. onCoolDown must hold a non-null value here.
        if (vm.onCoolDown.value!! > 0) {
            coolDownGetOtp()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops ticks from changing onCoolDown while the fragment is stopped, so the remainder
        // stays in place for onStart.
        mCoolDown?.cancel()
    }

    private fun coolDownGetOtp() {
        mCoolDown?.cancel()
        // The timer runs for the current remainder and steps down in 1000 ms units. onFinish
        // writes 0, which the observer maps to an enabled, orange link.
        mCoolDown = object : CountDownTimer(vm.onCoolDown.value!!, 1000) {
            override fun onFinish() {
                vm.onCoolDown.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                vm.onCoolDown.value = vm.onCoolDown.value!! - 1000
            }
        }.start()
    }

    override fun onLoadLayout(): Int {
        return R.layout.auth_sign_pin_forgot_pin_fragment
    }
}

/*
 * Runs the password step of email sign-in. The email model arrives in the arguments, password
 * edits and button taps are passed to the view model, and the screen reacts to the view model's
 * LiveData. After a successful post, it either opens the set-pin screen and pops itself with no
 * exit animation, or marks the pin as bypassed and opens the process screen. The forgot-password
 * cooldown keeps its remaining milliseconds in the view model's onCoolDown, and a CountDownTimer
 * here counts that value down; the timer is cancelled in onStop and resumed in onStart.
 */
package evbevo.daylyshop.view.ui.auth.signin.password

import android.os.Bundle
import android.os.CountDownTimer
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import ch.peldador.lib.core.utils.extensions.addTextChangedListener
import evbevo.daylyshop.R
import evbevo.daylyshop.services.models.AuthEmailModel
import evbevo.daylyshop.services.repos.local.Cookie
import evbevo.daylyshop.utils.base.BaseFragment
import evbevo.daylyshop.view.ui.auth.signin.setpin.AuthSignInSetPinFragment
import evbevo.daylyshop.viewmodel.auth.signin.password.AuthSignInPasswordViewModel
import kotlinx.android.synthetic.main.auth_sign_in_password_fragment.*

class AuthSignInPasswordFragment : BaseFragment<AuthSignInPasswordViewModel>() {

    companion object {
        val TAG = AuthSignInPasswordFragment::class.java.simpleName
        val BUNDLE_AUTH_EMAIL_MODEL = AuthEmailModel::class.java.simpleName
        /**
         * Stores the model under the same key that onSetUpInstance reads back; if the argument is
         * missing, an empty AuthEmailModel() is used instead.
         */
        fun getBundle(authEmailModel: AuthEmailModel): Bundle {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_AUTH_EMAIL_MODEL, authEmailModel)
            return bundle
        }
    }

    private var mCoolDown: CountDownTimer? = null
    // Read by onCreateAnimation when this fragment exits; it is reset to true on each
    // onSetUpInstance.
    private var isPopExitAnimate: Boolean = true

    override fun onLoadLayout(): Int {
        return R.layout.auth_sign_in_password_fragment
    }

    override fun onCreateViewModel(): Class<AuthSignInPasswordViewModel> {
        return AuthSignInPasswordViewModel::class.java
    }

    override fun onSetUpViews() {

    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // No exit animation when this screen is removed right after moving on to the set-pin screen
        if (!enter && !isPopExitAnimate) {
            return super.onCreateAnimation(transit, enter, 0)
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onSetUpInstance() {
        isPopExitAnimate = true
        vm.setAuthEmailModel(arguments?.getParcelable(BUNDLE_AUTH_EMAIL_MODEL) ?: AuthEmailModel())
    }

    override fun onSetUpListeners() {
        etPassword.addTextChangedListener { vm.onChangePassword(it) }
        btConfirm.setOnClickListener {
            // The LiveData returned for each click is observed with this fragment as owner, and
            // its result is handed back to the view model for processing.
            vm.callPostAuthEmail(requireContext()).observe(this, Observer {
                vm.callPostAuthEmailResponse(requireContext(), it)
            })
        }
        tvForgotPassword.setOnClickListener {
            vm.startCoolDown()
            vm.callPostMePasswordForgot(requireContext()).observe(this, Observer { vm.callPostMePasswordForgotResponse(requireContext(), it) })
        }
    }

    override fun onObserveViewModel() {
        vm.onSetAuthEmailModel.observe(this, Observer { tvHeader.text = it?.email })
        vm.onValidPassword.observe(this, Observer {
            etPassword.setValidIcon(it)
            btConfirm.isEnabled = it
        })
        vm.onLoading.observe(this, Observer { showLoading(it) })
        vm.onShowAlert.observe(this, Observer { showAlert(requireView(), it) })
        vm.onPostAuthEmailSuccess.observe(this, Observer {
            when (it.type) {
                "setPin" -> {
                    goto(R.id.authSignInSetPinFragment, AuthSignInSetPinFragment.getBundle(AuthSignInSetPinFragment.ACTION_SIGN_UP), parentViewId = R.id.clAuthSignIn)
                    // Must be set before popBackStack, so that onCreateAnimation already sees
                    // false when this fragment's exit animation is created.
                    isPopExitAnimate = false
                    fragmentManager?.popBackStack()
                }
                else -> {
                    // Any type other than "setPin" stores "Y" under BY_PASS_PIN before moving on
                    // to the process screen.
                    Cookie.getInstance(requireContext()).put(Cookie.BY_PASS_PIN, "Y")
                    goto(R.id.processFragment, parentViewId = R.id.clAuthSignIn)
                }
            }
        })
        vm.onPostMePasswordForgotSuccess.observe(this, Observer { if (it.isSuccess) showAlert(requireView(), it.message) })
        vm.onCoolDown.observe(this, Observer {
            // A negative remainder is clamped to 0, so it falls into the enabled branch.
            val cd = if (it < 0) 0L else it
            when {
                // Only exactly 16000 starts the timer. Other positive values just keep the link
                // greyed and disabled, and 0 re-enables it in orange.
                cd == 16000L -> {
                    tvForgotPassword.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey))
                    tvForgotPassword.isEnabled = false
                    coolDownGetOtp()
                }
                cd == 0L -> {
                    tvForgotPassword.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange))
                    tvForgotPassword.isEnabled = true
                }
                else -> {
                    tvForgotPassword.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey))
                    tvForgotPassword.isEnabled = false

                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        etPassword.requestFocus()
        showSoftInput(etPassword)
    }

    override fun onStart() {
        super.onStart()
        etPassword.setText("")
        // The !! requires onCoolDown to already hold a value; a positive remainder restarts the
        // countdown that onStop cancelled.
        if (vm.onCoolDown.value!! > 0) {
            coolDownGetOtp()
        }
    }

    override fun onViewReady() {

    }

    override fun onStop() {
        super.onStop()
        // Stops ticks while the fragment is not visible; onCoolDown keeps whatever value the last
        // tick left.
        mCoolDown?.cancel()
    }

    private fun coolDownGetOtp() {
        mCoolDown?.cancel()
        // The timer length comes from the current remainder. For example, a value of 7000 left
        // from before onStop gives a 7-second timer instead of a fresh 16 seconds.
        mCoolDown = object : CountDownTimer(vm.onCoolDown.value!!, 1000) {
            override fun onFinish() {
                vm.onCoolDown.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                // Each tick subtracts 1000, for example 16000 to 15000. onFinish then forces the
                // value to exactly 0, so the link is re-enabled.
                vm.onCoolDown.value = vm.onCoolDown.value!! - 1000
            }
        }.start()
    }

}

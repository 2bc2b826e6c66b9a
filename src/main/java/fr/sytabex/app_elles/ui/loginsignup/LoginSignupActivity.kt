/*
 * Hosts the sign-in and sign-up fragments in one container and switches between them. The start
 * helper puts into the intent which screen comes first and an optional email. onCreate reads these
 * back and shows the matching fragment with that email. Both fragments call back through their
 * Listener interfaces to swap to the other one, and each swap is a fading replace in the same
 * container.
 */
package fr.sytabex.app_elles.ui.loginsignup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import fr.sytabex.app_elles.R
import signin.SignInFragment
import signup.SignUpFragment
import app.sync.ui.BaseActivity
import databinding.LoginSignupBinding

class LoginSignupActivity : BaseActivity(), SignInFragment.Listener, SignUpFragment.Listener {
    companion object {
        private const val EXTRA_SIGN_UP_FIRST =
            "fr.sytabex.app_elles.ui.loginsignup.EXTRA_SIGN_UP_FIRST"
        private const val EXTRA_PROVIDED_EMAIL =
            "fr.sytabex.app_elles.ui.loginsignup.EXTRA_PROVIDED_EMAIL"

        fun start(
            context: Context,
            isTopActivity: Boolean = true,
            signUpFirst: Boolean = true,
            providedEmail: String? = null
        ) {
            val intent = Intent(context, LoginSignupActivity::class.java)
            if (isTopActivity) {
                // As the top activity it clears the existing task, so pressing back here leaves
                // the app instead of returning to earlier screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra(EXTRA_SIGN_UP_FIRST, signUpFirst)
            // Added only when present, so getStringExtra in onCreate yields null otherwise.
            if (providedEmail != null) {
                intent.putExtra(EXTRA_PROVIDED_EMAIL, providedEmail)
            }
            context.startActivity(intent)
        }
    }

    private val binding by lazy {
        LoginSignupBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // After recreation the fragment manager restores the current fragment itself; showing one
        // again would replace it and drop its state.
        if (savedInstanceState != null) return
        val providedEmail = intent.getStringExtra(EXTRA_PROVIDED_EMAIL)
        // Defaults to true, matching start's default, when the extra is absent.
        val signUpFirst = intent.getBooleanExtra(EXTRA_SIGN_UP_FIRST, true)
        if (signUpFirst)
            showSignUpFragment(providedEmail)
        else
            showSignInFragment(providedEmail)
    }

    /**
     * A replace keeps one fragment in the container, and with no back stack entry, back does not
     * return to the previous screen.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(
                R.id.framelayout_loginsignup_fragmentcontainer,
                fragment
            )
            .commit()
    }

    override fun showSignUpFragment(providedEmail: String?) {
        showFragment(SignUpFragment.newInstance(providedEmail))
    }

    override fun showSignInFragment(providedEmail: String?) {
        showFragment(SignInFragment.newInstance(providedEmail))
    }
}

/*
 * Chooses at launch between the main screen and a login form. With a stored token it forwards at
 * once. Otherwise a click builds a login body from the typed name, password and device model,
 * calls the server in the activity's lifecycle scope, stores the returned token and forwards.
 * Server errors show their own message under the form, and any other failure shows a fixed one.
 */
package cz.melterel.epp2s.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import cz.melterel.epp2s.databinding.ActivityLoginBinding
import cz.melterel.epp2s.login.stored.SharedPreffLoginHelper
import cz.melterel.epp2s.main.MainActivity
import cz.melterel.epp2s.network.EPPException
import cz.melterel.epp2s.network.EPPRepository
import cz.melterel.epp2s.network.request.UserLoginRequestBody
import kotlinx.coroutines.launch

/**
 * Launcher screen. With a stored token it opens the main screen at once, otherwise it logs in.
 */
class LoginActivity : FragmentActivity() {

    private val loginHelper by lazy { SharedPreffLoginHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips setContentView, so the form is never shown.
        if (loginHelper.getToken().token != null) return openMainScreen()

        val binding = ActivityLoginBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        binding.btnLogin.setOnClickListener {
            val body = UserLoginRequestBody(binding.etUsername.text.toString(), binding.etPassword.text.toString(), Build.MODEL)
            lifecycleScope.launch {
                try {
                    // The login call sends no token. The new token is stored before forwarding, so
                    // view models created on the main screen read it.
                    loginHelper.setToken(EPPRepository("").login(body).token)
                    openMainScreen()
                } catch (ex: EPPException) {
                    binding.tvErrorLogin.text = ex.message
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.tvErrorLogin.text = "Nepodařilo se přihlásit"
                }
            }
        }
    }

    private fun openMainScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing means Back from the main screen does not return to this form.
        finish()
    }
}

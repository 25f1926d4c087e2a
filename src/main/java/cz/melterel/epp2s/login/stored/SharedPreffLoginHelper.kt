/*
 * Reads, writes and removes one string under the key TOKEN. getToken wraps the value in a
 * LoginResponse whose token is null when nothing is stored. Writes use apply(), so they return
 * before reaching disk, but later reads see the new value at once.
 */
package cz.melterel.epp2s.login.stored

import android.content.Context
import android.content.SharedPreferences
import cz.melterel.epp2s.network.response.LoginResponse

/**
 * Keeps the login token in the app-private "login_pref" file.
 */
class SharedPreffLoginHelper(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE)

    fun getToken() = LoginResponse(sharedPreferences.getString(TOKEN, null))

    fun setToken(token: String?) {
        sharedPreferences.edit().putString(TOKEN, token).apply()
    }

    fun clear() {
        sharedPreferences.edit().remove(TOKEN).apply()
    }

    companion object {
        const val TOKEN = "token"
    }
}

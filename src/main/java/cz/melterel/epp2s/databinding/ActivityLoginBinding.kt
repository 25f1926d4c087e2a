/*
 * Looks up the login screen's views once, at construction, and keeps them as typed fields. Each
 * field is non-null, so a layout without one of these ids makes construction throw.
 */
package cz.melterel.epp2s.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cz.melterel.epp2s.R

/**
 * View binding of activity_login, written by hand.
 */
class ActivityLoginBinding(val root: View) {
    val etUsername: EditText = root.findViewById(R.id.et_username)
    val etPassword: EditText = root.findViewById(R.id.et_password)
    val btnLogin: Button = root.findViewById(R.id.btn_login)
    val tvErrorLogin: TextView = root.findViewById(R.id.tv_error_login)

    companion object {
        // With attach true and a non-null parent, LayoutInflater returns the parent, so root is
        // then the parent and the lookups search all of it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, parent, attach))
    }
}

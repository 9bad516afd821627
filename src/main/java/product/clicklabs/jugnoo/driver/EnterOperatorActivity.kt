/*
 * Collects an operator passcode, exchanges it with the server for an operator token, saves that
 * token in Prefs under "operator_token", then opens DriverSplashActivity and finishes. The submit
 * button and the keyboard action both go through the same empty-input check before
 * sendOperatorCode runs. The skip handler writes the white-label key string under that same pref
 * key instead of calling the server.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.model.GetOperatorTokenResponse
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.LocaleHelper
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

class EnterOperatorActivity : Activity() {
    private lateinit var etOperatorCode: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_enter_operator)

        etOperatorCode = findViewById(R.id.etOperatorCode)
        val bSubmit: Button = findViewById(product.driver.toleka.R.id.bSubmit)
        val tvSkip:TextView = findViewById(product.driver.toleka.R.id.tvSkip)

        bSubmit.setOnClickListener {
            // Trimming every char at or below a space drops spaces, tabs and newlines at both
            // ends, so "  AB12\n" becomes "AB12" and whitespace-only input counts as empty.
            val code = etOperatorCode.text.toString().trim { it <= ' ' }
            if (code.isEmpty()) {
                Utils.showToast(this@EnterOperatorActivity, getString(R.string.alert_please_enter_something))
            } else {
                sendOperatorCode(code)
            }
        }

        // Any editor action, whatever its actionId or key event, triggers submit; returning true
        // marks the event as handled.
        etOperatorCode.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                bSubmit.performClick()
                return true
            }
        })

        tvSkip.setOnClickListener {
            // Writing the same pref key as a successful submit means the next screen reads a token
            // either way.
            Prefs.with(this).save("operator_token" , getString(R.string.white_label_key))
            val intent = Intent(this@EnterOperatorActivity, DriverSplashActivity::class.java)
            startActivity(intent)
            finish()
        }
       tvSkip.visibility= View.GONE
    }

    /**
     * Wraps the base context with the saved language before any resources load, so the getString
     * calls in onCreate resolve in that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, LocaleHelper.getLanguage(newBase)))
    }

    private fun sendOperatorCode(code: String) {
        val params = HashMap<String, String>()
        params["passcode"] = code

        ApiCommonKt<GetOperatorTokenResponse>(this@EnterOperatorActivity, true, true, true).execute(params, ApiName.GET_OPERATOR_TOKEN, object : APICommonCallbackKotlin<GetOperatorTokenResponse>() {
            override fun onSuccess(response: GetOperatorTokenResponse, message: String, flag: Int) {
                // Only the ACTION_COMPLETE flag stores the token and moves on; any other flag
                // shows the server's message and keeps the user on this screen to retry.
                if (flag == ApiResponseFlags.ACTION_COMPLETE.ordinal) {
                    Prefs.with(this@EnterOperatorActivity).save("operator_token", response.operatorToken)
                    val intent = Intent(this@EnterOperatorActivity, DriverSplashActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    DialogPopup.alertPopup(this@EnterOperatorActivity, "", message)
                }
            }

            override fun onError(response: GetOperatorTokenResponse, message: String, flag: Int): Boolean {
                return false
            }
        })
    }
}

/*
 * Shows the rider-mode settings screen by inflating its layout and putting a new
 * ObteRoSettingFragment into the id_view_dd container.
 */
package com.oplus.obteRo

import android.os.Bundle

class RiderSettingFragmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rider_mode_setting)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.id_view_dd, ObteRoSettingFragment())
        fragmentTransaction.commit()
    }
}

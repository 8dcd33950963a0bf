package cn.evrilor.qianqianjiayuan.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.testing.ServerTest
import host.Host

/** Whether the main screen's header names this baby or class. */
fun MainActivity.shows(header: String) = findViewById<TextView>(R.id.btnHeadName).text == header

/** Starts the app signed in, waits until the main screen is ready, and taps an entry of the home header. */
fun ServerTest.openFromHome(phone: String, button: Int, ready: (MainActivity) -> Boolean = { true }): Activity {
    val main = startLoggedIn(phone)
    waitFor("the main screen's data") { ready(main) }
    main.findViewById<View>(button).performClick()
    return Host.next(main)
}

/*
 * Shows a server-supplied text page, such as the user agreement, registration terms, about us or
 * help, inside a WebView. The companion helpers start the activity with a "position" key. onCreate
 * passes that key to HomeRepository.getProtocol. When the reply arrives, the first returned
 * Protocol supplies both the WebView content and the header title. The loading view is hidden on
 * both success and error.
 */
package cn.evrilor.qianqianjiayuan.ui.protocol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.data.rx.home.Protocol
import cn.evrilor.dingding.edu.WebViewUtils
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

class ProtocolActivity : BaseHeadActivity() {


    companion object {

        /**
         * Every other opener goes through here. The string stored under "position" is the exact
         * key initView later hands to HomeRepository.getProtocol, so new helpers only need a new
         * key string.
         */
        fun open(context: Context, position: String) {
            val intent = Intent(context, ProtocolActivity::class.java)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }

        fun openUserAgreement(context: Context) {
            open(context, "user_protocol")
        }

        fun openRegisterProto(context: Context) {
            open(context, "register_proto")
        }

        fun openAboutUs(context: Context) {
            open(context, "about_us")
        }

        fun openHelp(context: Context) {
            open(context, "help")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)

        initView()
        initHead()
    }

    private fun initView() {
        // If the activity is started without open, the extra is absent and getStringExtra yields
        // null, which is passed on to getProtocol unchanged.
        val position = intent.getStringExtra("position")

        val d = HomeRepository.getProtocol(position)
                .subscribe({ response ->
                    if (response.data.list.size > 0) {
                        val protocolEntity = response.data.list[0] as Protocol
                        val webView = findViewById<WebView>(R.id.webView)
                        WebViewUtils.openWithoutBody(webView, protocolEntity.content)

                        baseHeadView.showTitle(protocolEntity.title)
                    }
                    // The loading view is hidden on both branches, so it is cleared whether or not
                    // a protocol was found.
                    baseLoadingView.hideLoading()
                }, { e ->
                    baseLoadingView.hideLoading()
                    toast(this, e.message)
                })
        baseLoadingView.showLoading()
        addDisposable(d)
    }

    private fun initHead() {
        // The title starts blank and is replaced with the protocol's own title once the request
        // succeeds.
        baseHeadView.showTitle("")
        baseHeadView.showBackButton { finish() }

    }


}

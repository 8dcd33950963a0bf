package cn.evrilor.qianqianjiayuan

import android.app.Application
import android.content.Context
import cn.evrilor.data.DataInterface
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.jpush.android.api.JPushInterface
import com.danikula.videocache.HttpProxyCacheServer
import tech.dg.esim.EsimInit

/**
 * The app: starts the data layer, the app-wide state (DataCenter, once per process), IM and push,
 * and keeps the video cache proxy.
 */
class BBApplication : Application() {

    private var proxy: HttpProxyCacheServer? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        DataInterface.context = this
        if (!started) {
            started = true
            DataCenter.init()
        }
        EsimInit.init(this, EsImHelper.getLoginInfo(), null, EsImHelper.getConfig())
        EsImHelper.customerUi()
        JPushInterface.init(this)
    }

    fun getProxy(context: Context): HttpProxyCacheServer =
            proxy ?: HttpProxyCacheServer(context.applicationContext).also { proxy = it }

    companion object {
        lateinit var instance: BBApplication
        private var started = false
    }
}

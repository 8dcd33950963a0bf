/*
 * Runs the app's launch sequence. It fetches the system config, caches it in DataCenter and
 * preloads three of its images, then checks the version and shows an upgrade dialog if a newer one
 * exists. Next, or after any error in that chain, it requests missing runtime permissions. Once
 * they are settled it shows the home image with a 3-second skip countdown when the config has one,
 * or opens the main screen. A TokenFailEvent from EventBus logs out and leaves the splash at any
 * point. Most paths end in openMain.
 */
package cn.evrilor.qianqianjiayuan.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import cn.evrilor.base.base.BaseActivity
import cn.evrilor.base.util.CommonUtil
import cn.evrilor.data.event.TokenFailEvent
import cn.evrilor.data.rx.home.HomeRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.isLoginOrOpen
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : BaseActivity() {
    var countDownTimer: CountDownTimer? = null
    /**
     * Checked on each requestPermission call.
     */
    val permissions = arrayListOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Cleared and refilled by each requestPermission call, so only permissions not yet granted are
     * requested.
     */
    val unGetPermissions: ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Both stay hidden until showAdd decides to show the ad.
        btnSkip.visibility = View.INVISIBLE
        ivImage.visibility = View.INVISIBLE
        // An error in the config or version request goes straight to requestPermission, so startup
        // continues without an upgrade check.
        addDisposable(HomeRepository.getSystemConfig()
                .observeOn(Schedulers.io())
                .doOnSuccess {
                    DataCenter.systemConfig = it.data
                    // Preloading fills Glide's cache, so showAdd can show homeImageFull without
                    // waiting for the download.
                    Glide.with(ivImage).download(DataCenter.systemConfig?.homeImageFull).preload()
                    Glide.with(ivImage).download(DataCenter.systemConfig?.wonderfulImageFull).preload()
                    Glide.with(ivImage).download(DataCenter.systemConfig?.gprsImageFull).preload()
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    DataCenter.systemConfig = it.data
                    HomeRepository.getVersionControll(CommonUtil.getVersion(this))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null hasNew counts as no update.
                    if (it.data.hasNew ?: false) {
                        var dialog = AlertDialog.Builder(this)
                        dialog.setTitle("升级提示")
                        dialog.setMessage("版本过低，需要升级到最新版本")
                        // Opening the store listing finishes the splash without calling openMain.
                        dialog.setPositiveButton("现在升级", { _, _ ->
                            val uri = Uri.parse("market://details?id=" + this.packageName)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            finish()
                        })
                        // A forced update gets no cancel button and can't be dismissed, so the
                        // store is the only way on. Otherwise cancelling goes on to permissions.
                        if (it.data.forceFlag ?: false) {
                            dialog.setCancelable(false)
                        } else {
                            dialog.setNegativeButton("取消", { _, _ ->
                                requestPermission()
                            })
                        }
                        dialog.show()
                    } else {
                        requestPermission()
                    }
                }, {
                    requestPermission()
                }))
        // Unregistered in onDestroy so the subscription doesn't outlive the activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault()?.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvnet(event: TokenFailEvent) {
        CommonHelper.logout()
        openMain()
        finish()
    }

    /**
     * Asks only for missing permissions under request code 102, which onRequestPermissionsResult
     * matches. When all are granted it skips the system dialog and goes to toNext.
     */
    fun requestPermission() {
        unGetPermissions.clear()
        for (per in permissions) {
            if (ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                unGetPermissions.add(per)
            }
        }
        if (unGetPermissions.size > 0) {
            ActivityCompat.requestPermissions(this as Activity, unGetPermissions.toTypedArray(), 102)
        } else {
            toNext()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A toast shows for each denied entry. If all are granted, or any is denied with no
        // rationale, it opens main directly and skips toNext and the ad. Otherwise it asks again,
        // e.g. camera denied once with the rationale still allowed leads to asking for the camera
        // again. An empty grantResults leaves granted true and opens main.
        if (requestCode == 102) {
            var granted = true
            grantResults.forEach {
                if (it == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    toast(this, "需要授权权限才能使用")
                }
            }
            // A permission the user denied for good can't be asked for again: go on without it.
            if (granted || permissions.indices.any { grantResults[it] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it]) }) {
                openMain()
            } else {
                requestPermission()
            }
        }
    }

    private fun toNext() {
        // The ad shows only when the config loaded and has a home image URL.
        if (DataCenter.systemConfig != null && !TextUtils.isEmpty(DataCenter.systemConfig?.homeImageFull)) {
            showAdd()
        } else {
            openMain()
        }
    }

    private fun openMain() {
        // finish runs either way, so when isLoginOrOpen is false the splash closes without
        // starting MainActivity here.
        if (isLoginOrOpen()) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun showAdd() {
        btnSkip.visibility = View.VISIBLE
        ivImage.visibility = View.VISIBLE
        Glide.with(ivImage).load(DataCenter.systemConfig?.homeImageFull).into(ivImage)

        // Lasts 3000 ms and ticks every 1000 ms. The label is millisUntilFinished / 1000 + 1, so
        // 2995 shows "跳过 3" and 1995 shows "跳过 2".
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnSkip.text = "跳过 ${millisUntilFinished / 1000 + 1}"
            }

            override fun onFinish() {
                // When the countdown ends, main opens without a tap.
                openMain()
            }
        }
        countDownTimer?.start()
        btnSkip.setOnClickListener {
            // Cancelling first stops onFinish from calling openMain a second time.
            countDownTimer?.cancel()
            openMain()
        }
    }
}

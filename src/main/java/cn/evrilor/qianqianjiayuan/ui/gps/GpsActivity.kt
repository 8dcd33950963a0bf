/*
 * Shows a kindergarten's school buses on an AMap map and, for a driver, sends the phone's location
 * as the position of a bus they pick. A countdown timer started in onCreate polls the bus list
 * every five seconds. The location listener set in showLocation centres the camera on the first
 * fix and, while uploading, sends each fix to the server and redraws the driver's own marker. The
 * upload button's tag holds the Bus being reported and acts as the upload flag that loadBus,
 * clearOtherMap and the listener read: non-null means uploading, and other buses' markers are then
 * removed.
 */
package cn.evrilor.qianqianjiayuan.ui.gps

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.kindergarten.Bus
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle

import kotlinx.android.synthetic.main.activity_empty_gps.*

class GpsActivity : BaseHeadActivity() {
    // Set from mapView.map in initViews, so it must be assigned before showLocation runs or any
    // timer tick calls loadBus.
    lateinit var aMap: AMap

    // Last fix with a positive latitude. It stays null until the first such fix, and that null is
    // what triggers the initial zoom and lets the recenter button act.
    var myLocation: Location? = null

    // The driver's own bus marker; addMyMapToMap removes the previous one before adding, so at
    // most one exists.
    var myMarker: Marker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_gps)
        // The MapView must receive onCreate with the saved state before its map is used.
        mapView.onCreate(savedInstanceState)
        initHead()
        initViews()
        // Started after initViews so aMap is already assigned when a tick calls loadBus.
        countDownTimer.start()
    }

    // Filled from the last unused-bus request; the dialog's selected index points into this list,
    // so it is refilled before the dialog is built.
    val busList = ArrayList<Bus>()

    // With Long.MAX_VALUE as the duration it keeps ticking every 5000 ms until onDestroy cancels
    // it, so onFinish has nothing to do.
    val countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 5 * 1000) {
        override fun onFinish() {

        }

        override fun onTick(num: Long) {
            loadBus()
        }
    }

    private fun initViews() {
        //初始化地图控制器对象
        aMap = mapView.map

        showLocation()
        ibtLocation.setOnClickListener {
            if (myLocation != null) {
                val lat = myLocation!!.latitude
                val lng = myLocation!!.longitude
                val update = com.amap.api.maps.CameraUpdateFactory.newLatLng(LatLng(lat, lng))
                aMap.moveCamera(update)
            }
        }
        // Only drivers see the upload button; INVISIBLE keeps its layout space for other users.
        if (CommonHelper.isDriver()) {
            btnUploadLocation.visibility = View.VISIBLE
        } else {
            btnUploadLocation.visibility = View.INVISIBLE
        }
        btnUploadLocation.setOnClickListener {
            // The tag makes the button a toggle: holding a bus releases it, otherwise the user
            // picks one.
            if (isUploadBusLocationIng()) {
                cancelUpload()

            } else {
                showBusSelectDialog()
            }
        }

        // Returning true marks the click as handled after the info window is shown.
        aMap.setOnMarkerClickListener { marker ->
            marker.showInfoWindow()
            true
        }
    }

    private fun cancelUpload() {
        if (btnUploadLocation.tag != null) {
            // Releases the bus with user 0 and false, mirroring the claim made with the user's id
            // and true. The local state is cleared whether or not the request succeeds. Not kept
            // with the screen's requests, so leaving the screen does not cancel it.
            KindergartenRepository
                    .updateBusUseStatus(
                            (btnUploadLocation.tag as Bus).id ?: 0,
                            0,
                            false)
                    .subscribe(
                            {

                            },
                            {
                                // Only failures are reported; a successful release needs no
                                // feedback.
                                toast(this, it.message);
                            })

            btnUploadLocation.text = "开启定位";
            btnUploadLocation.tag = null;
        }
    }

    private fun showBusSelectDialog() {
        // Defaults to the selected kindergarten, then drivers and teachers use their own. A user
        // who is both ends with the teacher value because that check runs last; any missing id
        // becomes 0.
        var kId: Int = (DataCenter.selectKindergarten.value)?.id ?: 0
        if (CommonHelper.isDriver()) {
            kId = AccountRepository.user.kindergartenId ?: 0
        }
        if (CommonHelper.isTeacher()) {
            kId = AccountRepository.user.kindergarten?.id ?: 0
        }
        // The progress dialog is closed in both the success and the error branch.
        showProgressDialog(KindergartenRepository.getUnUseBus(kId)
                .subscribe({
                    dismissProgressDialog()
                    // Labels read "name license" and stay index-aligned with busList, so a tap on
                    // item 2 claims busList[2].
                    val items = it.data.list.map { it.name + " " + it.license }
                    busList.clear()
                    busList.addAll(it.data.list)
                    AlertDialog.Builder(this)
                            .setTitle("请选择当前校车牌")
                            .setNegativeButton("取消", null)
                            .setSingleChoiceItems(items.toTypedArray<CharSequence>(), -1, { di, which ->
                                KindergartenRepository.updateBusUseStatus(busList.get(which).id
                                        ?: 0, AccountRepository.user.id ?: 0, true)
                                        .subscribe({
                                            // Runs while the tag is still null, so every titled
                                            // marker is removed before the claimed bus is
                                            // recorded.
                                            clearOtherMap()
                                            btnUploadLocation.tag = busList.get(which)
                                            btnUploadLocation.text = "关闭定位";
                                        }, {
                                            toast(this, it.message)
                                        })
                                // The dialog closes as soon as the claim is sent, without waiting
                                // for its result.
                                di.dismiss()
                            }).show()
                }, {
                    toast(this, it.message)
                    dismissProgressDialog()
                }), "获取校车列表")
    }

    // Upload state lives only in the button tag; there is no separate field for it.
    fun isUploadBusLocationIng(): Boolean {
        return btnUploadLocation.tag != null;
    }

    fun loadBus() {

        var kId: Int = (DataCenter.selectKindergarten.value)?.id ?: 0
        if (CommonHelper.isDriver()) {
            kId = AccountRepository.user.kindergartenId ?: 0
        }
        if (CommonHelper.isTeacher()) {
            kId = AccountRepository.user.kindergarten?.id ?: 0
        }
        // With no known kindergarten (id 0) nothing is requested.
        if (kId > 0) {
            addDisposable(KindergartenRepository
                    .getBus(kId

                    )
                    .subscribe(
                            {

                                // A bus whose driverId matches the user becomes the upload target,
                                // which restores the upload from server state; if several match,
                                // the last one wins.
                                for (o in it.data.list) {
                                    if (o.driverId == AccountRepository.user.id) {
                                        btnUploadLocation.tag = o;
                                        btnUploadLocation.text = "关闭定位";


                                    }
                                }
                                // Other buses are redrawn only when not uploading: with a null
                                // tag, clearOtherMap removes every titled marker, then each bus is
                                // added again.
                                if (btnUploadLocation.tag == null) {
                                    clearOtherMap()
                                    for (o in it.data.list) {
                                        addCarToMap(o)
                                    }
                                    // Undoes the hiding done in addMyMapToMap by showing untitled
                                    // markers again.
                                    for (m in aMap.mapScreenMarkers) {
                                        if (m.title == null) {
                                            m.setVisible(true)
                                        }
                                    }
                                }
                            },
                            {

                            }))
        }
    }


    private fun addCarToMap(bus: Bus) {
        var markerOptions = MarkerOptions()
        // A missing coordinate falls back to 0.0.
        markerOptions.position(LatLng(bus.latitude?.toDouble() ?: 0.0, bus.longitude?.toDouble() ?: 0.0))
        markerOptions.title(bus.name).snippet(bus.license)
        markerOptions.draggable(false)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.the_school_bus_map)))
        markerOptions.setFlat(true)
        aMap.addMarker(markerOptions)
    }


    // The bus supplies only the title and snippet; the position comes from the current fix.
    private fun addMyMapToMap(bus: Bus,lat:Double,lng:Double) {
        if(myMarker!=null){
            myMarker?.remove()
        }
        var markerOptions = MarkerOptions()
        markerOptions.position(LatLng(lat,lng))
        markerOptions.title(bus.name).snippet(bus.license)
        markerOptions.draggable(false)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.the_school_my_bus_map)))
        markerOptions.setFlat(true)
        myMarker =aMap.addMarker(markerOptions)

        // While uploading, untitled markers are hidden; loadBus shows them again once uploading
        // stops.
        for (m in aMap.mapScreenMarkers) {
            if (m.title == null) {
                m.setVisible(false)
            }
        }
    }

    // Removes titled markers except one whose title equals the current bus name, and never removes
    // untitled markers. Example: with bus "A" held and markers "A", "B" and an untitled one, only
    // "B" goes.
    internal fun clearOtherMap() {
        for (m in aMap.mapScreenMarkers) {
            if (     //筛选非自己的车辆
                    !(btnUploadLocation.tag != null && ((btnUploadLocation.tag as Bus).name == m.title))) {
                if (m.title != null) {
                    m.remove()
                }
            }

        }

    }


    private fun showLocation() {

        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        // The location style updates every 2000 ms.
        myLocationStyle.interval(2 * 1000L)
        aMap.isMyLocationEnabled = true

        myLocationStyle.myLocationType(6)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.coordinates_map_orange)))

        aMap.setOnMyLocationChangeListener { location ->
            Log.i("lat", location.latitude.toString())
            Log.i("lng", location.longitude.toString())
            // Fixes with latitude of 0 or less are ignored entirely and are not stored in
            // myLocation.
            if (location.latitude > 0) {
                // The first accepted fix resets the title and zooms to level 14 at that point.
                if (myLocation == null) {
                    baseHeadView.showTitle("校车GPS")
                    val update = com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude), 14.0f)
                    aMap.moveCamera(update)

                }
                // On each fix while uploading: the title shows name plus license, the fix is sent,
                // the own marker is redrawn and other buses are cleared.
                if (btnUploadLocation.tag != null) {//正在上传
                    //上报gps
                    baseHeadView.showTitle((btnUploadLocation.tag as Bus).name + (btnUploadLocation.tag as Bus).license)
                    addDisposable( KindergartenRepository.uploadBusLocation((btnUploadLocation.tag as Bus).id ?: 0,
                                location.latitude,location.longitude)
                        .subscribe({
                        },{
                        }))

                    addMyMapToMap(btnUploadLocation.tag as Bus,location.latitude,location.longitude)
                    clearOtherMap()

                }


                // Stored last, so the null check above sees only the first accepted fix.
                myLocation = location
            }
        }//设置定位监听

        // The style carries the interval, type and icon set above.
        aMap.myLocationStyle = myLocationStyle//设置定位蓝点的Style
    }

    private fun initHead() {
        baseHeadView.showTitle("校车GPS")
        baseHeadView.showBackButton(View.OnClickListener {
            finish()
        })
    }

    override fun onDestroy() {
        // Drivers release any bus they hold when the screen is destroyed; cancelUpload does
        // nothing when the tag is null.
        if (CommonHelper.isDriver()) {
            cancelUpload()
        }
        super.onDestroy()
        // Stops the five-second polling.
        countDownTimer.cancel()
        mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The MapView needs every lifecycle call forwarded to it, including pause, resume and save
        // state.
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
}

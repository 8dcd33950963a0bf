/*
 * Tests the school-bus map against the stub server's schoolBuses rows. A parent sees bus markers
 * follow the stored positions. A driver claims a bus, sends GPS fixes, and frees the bus by
 * toggling or leaving. A driver whose bus is already in use gets the sharing restored, and a bus
 * taken meanwhile is refused. Helpers open the map from the home screen, feed fixes through
 * Robolectric's LocationManager shadow, read the markers as "title lat,lng" strings, and read bus
 * rows straight from the store to check what the screen wrote.
 */
package cn.evrilor.qianqianjiayuan.ui.gps

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.testing.ServerTest
import com.amap.api.maps.MapView
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.bool
import stubserver.str

/** J30 (the buses on the map) and J31 (a driver shares his bus's location), from the home header. */
class GpsJobsTest : ServerTest() {

    private fun openMap(phone: String): GpsActivity {
        val main = startLoggedIn(phone)
        main.findViewById<View>(R.id.btnSchoolBus).performClick()
        return Host.next(main) as GpsActivity
    }

    /** The phone's GPS reports this position (after the 2 s the map asks between fixes). */
    private fun fix(gps: GpsActivity, lat: Double, lng: Double) {
        // Advances the clock past the two seconds the map waits between fixes, so the fix below is
        // not dropped as too early.
        Host.pass(2000)
        val manager = gps.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Stamps the fix with the current elapsed clock, so it carries a present time rather
            // than zero.
            latitude = lat; longitude = lng; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        Host.idle()
    }

    /**
     * Flattens each marker to a string: bus 1 at 31.231, 121.47 gives "一号车 31.231,121.47". Tests
     * can then compare plain lists.
     */
    private fun GpsActivity.markers() = findViewById<MapView>(R.id.mapView).map.mapScreenMarkers
            .map { "${it.title} ${it.position.latitude},${it.position.longitude}" }

    private val GpsActivity.button get() = findViewById<Button>(R.id.btnUploadLocation)

    /**
     * The !! makes the test throw at once if the store has no bus with that id.
     */
    private fun bus(id: Int) = server.store.find("schoolBuses", id)!!

    /** Taps 开启定位 and picks the first bus offered. */
    private fun startSharing(gps: GpsActivity) {
        gps.button.performClick()
        waitFor("the bus list") { ShadowDialog.getLatestDialog()?.isShowing == true }
        Host.clickDialogItem(0)
    }

    @Test
    fun parentSeesTheBusesInUse() {
        val gps = openMap("13800000001")
        // A parent only watches the buses, so the upload button stays invisible.
        assertEquals(View.INVISIBLE, gps.button.visibility)
        fix(gps, 31.231, 121.47) // the phone is where bus 1 is: the map centres there
        // The markers are expected to refresh within these five seconds. The later change to bus
        // 1's latitude shows up only after the second wait.
        Host.pass(5000)
        assertEquals(listOf("一号车 31.231,121.47"), gps.markers())
        val map = gps.findViewById<MapView>(R.id.mapView)
        val time = SystemClock.uptimeMillis()
        // After the centring fix, the marker sits at the map's centre. A single ACTION_UP there
        // taps it, and the toast shows the bus name and plate.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        assertEquals("一号车\n沪A12345", Host.lastToast())
        bus(1).addProperty("latitude", "31.24") // its driver reports a new position
        Host.pass(5000)
        assertEquals(listOf("一号车 31.24,121.47"), gps.markers())
    }

    @Test
    fun driverSharesTheBusLocation() {
        var gps = openMap("13800000003")
        Host.pass(500)
        assertEquals(listOf("一号车 31.231,121.47"), gps.markers())
        startSharing(gps)
        assertEquals("请选择当前校车牌", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text)
        waitFor("the bus taken") { gps.button.text == "关闭定位" }
        // Claiming bus 2 stores the signed-in driver's id, 3, in driverId.
        assertEquals(3, bus(2).get("driverId").asInt)
        fix(gps, 31.25, 121.48)
        waitFor("the position stored") { bus(2).str("latitude") == "31.25" && bus(2).str("longitude") == "121.48" }
        assertEquals(listOf("二号车 31.25,121.48"), gps.markers())
        gps.button.performClick()
        assertEquals("开启定位", gps.button.text)
        // Turning sharing off writes useStatus false back to the store.
        waitFor("the bus freed") { !bus(2).bool("useStatus") }

        startSharing(gps)
        waitFor("the bus taken again") { bus(2).bool("useStatus") }
        // Freeing the bus must not depend on the button: leaving the screen also clears useStatus.
        Host.back(gps) // leaving the screen frees it too
        waitFor("the bus freed on leaving") { !bus(2).bool("useStatus") }
    }

    @Test
    fun driverGetsHisBusBackAndOnlyRealFixesAreSent() {
        val gps = openMap("13800000901") // bus 1 is in use by this driver
        waitFor("the sharing restored") { gps.button.text == "关闭定位" }
        // A fix with latitude 0.0 is not sent. A second later, bus 1 still holds its seeded
        // 31.231.
        fix(gps, 0.0, 121.5)
        Host.pass(1000)
        assertEquals("31.231", bus(1).str("latitude"))
        fix(gps, 31.3, 121.5)
        waitFor("the position stored") { bus(1).str("latitude") == "31.3" }
        assertEquals("121.5", bus(1).str("longitude"))
        assertEquals(listOf("一号车 31.3,121.5"), gps.markers())
    }

    @Test
    fun aBusTakenMeanwhileIsRefusedAndSharingStaysOff() {
        val gps = openMap("13800000003")
        gps.button.performClick()
        waitFor("the bus list") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The store changes after the list was shown but before the choice, so the claim meets a
        // bus already held by driver 901.
        bus(2).apply { addProperty("useStatus", true); addProperty("driverId", 901) } // another driver was quicker
        Host.clickDialogItem(0)
        waitFor("the refusal") { Host.lastToast() == "该校车正在使用中" }
        assertEquals("开启定位", gps.button.text)
        // The refused claim leaves the other driver's id in place.
        assertEquals(901, bus(2).get("driverId").asInt)
    }
}

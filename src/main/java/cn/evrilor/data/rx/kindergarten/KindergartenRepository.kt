/*
 * Builds kindergarten, menu, teacher-class, join-application and bus requests on
 * KindergartenApi.instance and returns each one as an RxJava Single. Query-style calls pack their
 * arguments into a String-to-String HashMap, while update calls wrap them in request objects.
 * Every returned Single passes through NetworkScheduler.compose(), so nothing is sent until the
 * caller subscribes. getKindergartenMenuThisWeek only works out a date range and hands off to
 * getKindergartenMenu.
 */
package cn.evrilor.data.rx.kindergarten

import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import cn.evrilor.data.rx.baby.TeacherClass
import io.reactivex.Single
import java.util.Calendar

class KindergartenRepository{
    companion object {

        /**
         * 获取幼儿园
         */
        fun getKindergarten(id:Int):Single<ApiResponseListBean<Kindergarten>>?{
            return KindergartenApi.instance.getKindergarten(id).compose(NetworkScheduler.compose())
        }

        fun getKindergartenByNumber(number: String): Single<ApiResponseListBean<Kindergarten>>?
                = KindergartenApi.instance.getKindergartenByNumber(number).compose(NetworkScheduler.compose())


        /**
         * 获取幼儿园菜单
         */
        fun getKindergartenMenu(kindergartenId: Int,startDate:String,endDate:String):Single<ApiResponseListBean<Menu>>{
            // Every parameter value must be a String, so the id is converted with toString:
            // kindergartenId 7 becomes "7". The page size is fixed at 30 menu entries per request.
            val param = HashMap<String, String>()
            param["size"] = "30"
            param["startTime"] = startDate
            param["endTime"] = endDate
            param["kindergartenId"] = kindergartenId.toString()
            return KindergartenApi.instance.getKindergartenMenu(param).compose(NetworkScheduler.compose())
        }


        /**
         * 获取幼儿园老师班级
         */
        fun getKindergartenTeacherClass(teacherUserId:Int):Single<ApiResponseListBean<TeacherClass>>{
            val param = HashMap<String, String>()
            param["projection"] = "withClass"
            param["teacherUserId"] = teacherUserId.toString()
            return KindergartenApi.instance.getKindergartenTeacherClass(param).compose(NetworkScheduler.compose())
        }


        /**
         * 提交幼儿园加入申请
         */
        fun applyKindergarten(request: ApplyKindergarten):Single<ApiResponseListBean<ApplyKindergarten>>{
            return KindergartenApi.instance.applyKindergarten(request).compose(NetworkScheduler.compose())
        }




        /**
         * 本周食谱
         */
        fun getKindergartenMenuThisWeek(kindergartenId: Int):Single<ApiResponseListBean<Menu>>{
            // Calendar.getInstance() starts from the current time. Setting DAY_OF_WEEK stays
            // inside the week that Calendar's locale-dependent first day of week defines, so on a
            // Sunday the chosen Monday may be the next day or six days earlier.
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            val startDate = DateUtils.formatDate(cal.timeInMillis)
            // The same Calendar is reused only after the start date has been formatted, so the
            // range runs from Monday to Saturday of that week and leaves Sunday out.
            cal[Calendar.DAY_OF_WEEK] = Calendar.SATURDAY
            val endDate = DateUtils.formatDate(cal.timeInMillis)
            return getKindergartenMenu(kindergartenId,startDate,endDate)
        }

        /**
         * 获取未启用的公交车
         */
        fun getUnUseBus(kindergartenId: Int):Single<ApiResponseListBean<Bus>>{
            val param = HashMap<String, String>()
            param["kindergartenId"] = kindergartenId.toString()
            // useStatus "0" asks for buses not yet enabled. getBus differs only by sending "1".
            // Both fetch page 0 with up to 100 buses whose status is "true".
            param["useStatus"] = "0"
            param["status"] = "true"
            param["page"] = "0"
            param["size"] = "100"
            return KindergartenApi.instance.getBus(param).compose(NetworkScheduler.compose())
        }

        /**
         * 获取公交车
         */
        fun getBus(kindergartenId: Int):Single<ApiResponseListBean<Bus>>{
            val param = HashMap<String, String>()
            param["kindergartenId"] = kindergartenId.toString()
            param["useStatus"] = "1"
            param["status"] = "true"
            param["page"] = "0"
            param["size"] = "100"
            return KindergartenApi.instance.getBus(param).compose(NetworkScheduler.compose())
        }

        /**
         * 启/停用公交车
         */
        fun updateBusUseStatus(busId:Int, driverId:Int, status:Boolean):Single<ApiResponseBean<Bus>>{
            // busId picks the bus in the request, and driverId and the new status travel together
            // in an UpdateBusStatus body.
            return KindergartenApi.instance.updateBusUseStatus(busId,UpdateBusStatus(driverId, status)).compose(NetworkScheduler.compose())
        }
        /**
         * 上传公交车位置
         */
        fun uploadBusLocation(busId: Int,lat:Double,lng:Double):Single<ApiResponseBean<Bus>>{
            // Coordinates are sent as text through Double.toString, so lat 31.5 and lng 121.25
            // become "31.5" and "121.25".
            return KindergartenApi.instance.updateBusLocation(busId, UploadBusLocation(lat.toString(), lng.toString())).compose(NetworkScheduler.compose())
        }

    }
}

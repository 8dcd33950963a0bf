/*
 * Builds string query maps and forwards them to BabyApi, handing callers RxJava Singles for
 * babies, wonderful items, dynamics, family members, attendance, share links and teacher classes.
 * Most calls just compose NetworkScheduler.compose(). Three of them instead switch threads
 * themselves: getUserBaby, getClassAttendance and getTeacherClass subscribe on the io scheduler
 * and observe on the Android main thread, and their map step throws when the response code is not
 * 0. getUserBaby and getTeacherClass also store the fetched list and a current selection in
 * AccountRepository, so that stored state changes only when those Singles are subscribed.
 */
package cn.evrilor.data.rx.baby

import android.text.TextUtils

import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.apiBean.ApiResponseBean
import cn.evrilor.data.rx.apiBean.ApiResponseListBean

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BabyRepository {

    /**
     * Functions sit in the companion, so callers use BabyRepository.getBaby(...) and the others
     * without creating an instance.
     */
    companion object {


        /**
         * All three filters are always sent; an empty name is still put in the map rather than
         * left out.
         */
        fun getBaby(classNumber: String, kindergartenId: Int, name: String): Single<ApiResponseListBean<Baby>>? {
            val map = HashMap<String, String>()
            map["classNumbering"] = classNumber
            map["kindergartenNumbering"] = kindergartenId.toString()
            map["name"] = name
            return BabyApi.getInstance().getBaby(map).compose(NetworkScheduler.compose())
        }


        /**
         * Reuses the getBaby endpoint, filtered only by babyNo and asking for the withKindergarten
         * projection.
         */
        fun getBabyWithBabyNo(babyNo: String): Single<ApiResponseListBean<Baby>>? {
            val map = HashMap<String, String>()
            map["babyNo"] = babyNo
            map["projection"] = "withKindergarten"
            return BabyApi.getInstance().getBaby(map).compose(NetworkScheduler.compose())
        }


        fun getSendWonderfulType(id: Int): Single<ApiResponseListBean<WonderfulType>>? =
                BabyApi.getInstance().getSendWonderfulType(id).compose(NetworkScheduler.compose())


        fun getSendWonderfulPosition(id: Int): Single<ApiResponseListBean<WonderfulType>>? =
                BabyApi.getInstance().getSendWonderfulPosition(id).compose(NetworkScheduler.compose())


        /**
         * Also the getBaby endpoint, keyed by id with the withPermission projection; the result
         * still comes back as a list.
         */
        fun getBabyPermission(babyId: Int): Single<ApiResponseListBean<Baby>>? {
            val map = HashMap<String, String>()
            map["projection"] = "withPermission"
            map["id"] = babyId.toString()
            return BabyApi.getInstance().getBaby(map).compose(NetworkScheduler.compose())
        }


        /**
         * Paged variant: page and size go to the server unchanged, and the name filter is
         * optional.
         */
        fun getKindergartenBaby(classNumber: String, kindergartenId: Int,keyword:String?, page: Int, size: Int): Single<ApiResponseListBean<Baby>> {
            val map = HashMap<String, String>()
            map["size"] = size.toString()
            map["page"] = page.toString()
            map["kindergartenNumbering"] = kindergartenId.toString()
            map["classNumbering"] = classNumber
            // TextUtils.isEmpty is true for null as well as "", so the non-null assertion below
            // runs only on a non-empty keyword.
            if (!TextUtils.isEmpty(keyword)){
                map["name"] = keyword!!
            }
            return BabyApi.getInstance().getBaby(map).compose(NetworkScheduler.compose())
        }


        /**
         * Null ids are left out of the query, so passing both as null sends only page and size.
         */
        fun getBabyWonderfuls(classNoId: Int?, babyId: Int?, page: Int, size: Int): Single<ApiResponseListBean<Wonderful>> {
            val map = HashMap<String, String>()
            map["page"] = page.toString()
            map["size"] = size.toString()
            if (babyId != null) {
                map["babyId"] = babyId.toString()
            }
            if (classNoId != null) {
                map["classNoId"] = classNoId.toString()
            }
            return BabyApi.getInstance().getBabyWonderfuls(map).compose(NetworkScheduler.compose())
        }


        /**
         * Shares the getBabyDynamic endpoint with getClassBabyDynamic; this one filters by babyId,
         * the other by classNoId.
         */
        fun getBabyDynamic(babyId: Int, page: Int, size: Int): Single<ApiResponseListBean<Dynamic>> {
            val map = HashMap<String, String>()
            map["page"] = page.toString()
            map["size"] = size.toString()
            map["babyId"] = babyId.toString()
            map["projection"] = "withBaby"
            return BabyApi.getInstance().getBabyDynamic(map).compose(NetworkScheduler.compose())
        }


        fun getClassBabyDynamic(classNoId: Int, page: Int, size: Int): Single<ApiResponseListBean<Dynamic>> {
            val map = HashMap<String, String>()
            map["page"] = page.toString()
            map["size"] = size.toString()
            map["classNoId"] = classNoId.toString()
            map["projection"] = "withBaby"
            return BabyApi.getInstance().getBabyDynamic(map).compose(NetworkScheduler.compose())
        }

        fun getBabyFamily(babyId: Int): Single<ApiResponseListBean<User>>? {
            val map = HashMap<String, String>()
            map["babyId"] = babyId.toString()
            return BabyApi.getInstance().getMyFamily(map).compose(NetworkScheduler.compose())
        }


        /**
         * The map step runs on the io scheduler, so the AccountRepository writes happen before the
         * result is delivered on the main thread.
         */
        fun getUserBaby(uid: Int, page: Int, size: Int): Single<ApiResponseListBean<UserBaby>>? {
            val map = HashMap<String, String>()
            map["page"] = page.toString()
            map["size"] = size.toString()
            map["userId"] = uid.toString()
            map["projection"] = "withBaby"
            return BabyApi.getInstance().getUserBabyList(map)
                    .subscribeOn(Schedulers.io())
                    .map {
                        // A code of 0 means success here; any other code turns into an error for
                        // the subscriber.
                        if (it.code == 0) {
                            val list = it.data.list as List<UserBaby>
                            AccountRepository.saveUserBabyList(list)
                            // With a selection already stored, it is replaced by the matching
                            // fresh entry. For example, stored id 7 and list ids [3, 7] saves the
                            // new id-7 entry, while list ids [3, 5] saves the id-3 entry.
                            if (list.size > 0) {
                                if (AccountRepository.getUserSelectChild() == null) {
                                    AccountRepository.saveUserSelectChild(list[0])
                                } else {
                                    // Keep the selected child if it is still in the list, otherwise select the first one
                                    val selectChild = AccountRepository.getUserSelectChild()
                                    var found = false
                                    // The loop does not stop at the first match, so if ids repeat,
                                    // the last matching entry is the one saved.
                                    for (ub in list) {
                                        if (selectChild!!.id == ub.id) {
                                            AccountRepository.saveUserSelectChild(ub)
                                            found = true
                                        }
                                    }
                                    if (!found)
                                        AccountRepository.saveUserSelectChild(list[0])
                                }
                            } else {
                                // An empty list clears the stored selection.
                                AccountRepository.saveUserSelectChild(null)
                            }

                        } else {
                            // Throwing inside map makes the Single emit onError, with the server's
                            // info as the message.
                            throw Exception(it.info)
                        }
                        // The response is passed on unchanged; the storage calls above are side
                        // effects only.
                        it
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }


        fun deleteBaby(id: Int): Single<ApiResponseBean<UserBaby>>? =
                BabyApi.getInstance().deleteBaby(id).compose(NetworkScheduler.compose())


        fun deleteMyFamily(id: Int): Single<ApiResponseBean<User>> {
            return BabyApi.getInstance().deleteMyFamily(id).compose(NetworkScheduler.compose())
        }


        fun editOrCreateBaby(post: AddBaby): Single<ApiResponseBean<UserBaby>>? {
            return BabyApi.getInstance().editOrCreateBaby(post).compose(NetworkScheduler.compose())
        }


        /**
         * Fixed size of 1000 and no page parameter, so the class's attendance for the date comes
         * from a single request.
         */
        fun getClassAttendance(classId: Int, attendanceDate: String): Single<ApiResponseListBean<Attendance>> {
            val map = HashMap<String, String>()
            map["attendanceDate"] = attendanceDate
            map["classNoId"] = classId.toString()
            map["projection"] = "withBaby"
            map["size"] = "1000"
            return BabyApi.getInstance().getAttendance(map)
                    .subscribeOn(Schedulers.io())
                    .map {
                        if (it.code != 0) {
                            throw Exception(it.info)
                        }
                        it
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }


        /**
         * A babyId or classNoId of 0 or less is not sent. For example, babyId 0 with classNoId 12
         * queries only the class between startTime and endTime.
         */
        fun getAttendanceList(classNoId: Int, babyId: Int, startDate: String, endDate: String): Single<ApiResponseListBean<Attendance>> {
            val map = HashMap<String, String>()
            map["startTime"] = startDate
            map["endTime"] = endDate
            if (babyId > 0) {
                map["babyId"] = babyId.toString()
            }
            if (classNoId > 0) {
                map["classNoId"] = classNoId.toString()
            }
            map["projection"] = "withBaby"

            return BabyApi.getInstance().getAttendance(map).compose(NetworkScheduler.compose())


        }

        /**
         * Same rule: non-positive ids are omitted, and size is fixed at 1000 as in
         * getClassAttendance.
         */
        fun getBabyAttendance(babyId: Int, classNoId: Int, attendanceDate: String): Single<ApiResponseListBean<Attendance>> {
            val map = HashMap<String, String>()
            map["attendanceDate"] = attendanceDate
            if (babyId > 0) {
                map["babyId"] = babyId.toString()
            }
            if (classNoId > 0) {
                map["classNoId"] = classNoId.toString()
            }
            map["projection"] = "withBaby"
            map["size"] = "1000"
            return BabyApi.getInstance().getAttendance(map).compose(NetworkScheduler.compose())
        }

        /**
         * babyId is passed to the API as a string.
         */
        fun getBabyShare(babyId: Int, phone: String, parentIdentity: String): Single<ApiResponseBean<BabyShare>> {
            return BabyApi.getInstance().getBabyShare(babyId.toString(), phone, parentIdentity)
                    .compose(NetworkScheduler.compose())
        }


        fun sendWonderful(sendWonderful: SendWonderful): Single<ApiResponseBean<Wonderful>> {
            return BabyApi.getInstance().sendWonderful(sendWonderful).compose(NetworkScheduler.compose())
        }


        /**
         * Queries by teacherUserId with the withClass projection, then stores the classes the same
         * way getUserBaby stores children.
         */
        fun getTeacherClass(teacherId: Int): Single<ApiResponseListBean<TeacherClass>> {
            val map = HashMap<String, String>()
            map["projection"] = "withClass"
            map["teacherUserId"] = teacherId.toString()
            return BabyApi.getInstance().getTeacherClass(map)
                    .subscribeOn(Schedulers.io())
                    .map {
                        // Only code 0 updates the stored class list and selection; other codes
                        // throw with the response info.
                        if (it.code == 0) {
                            val list = it.data.list as List<TeacherClass>
                            AccountRepository.saveUserClassList(list)
                            if (list.size > 0) {
                                if (AccountRepository.getUserSelectClass() == null) {
                                    AccountRepository.saveUserSelectClass(list[0])
                                } else {
                                    // Keep the selected class if it is still in the list, otherwise select the first one
                                    val userSelectClass = AccountRepository.getUserSelectClass()
                                    var found = false
                                    for (tc in list) {
                                        // Classes are matched by classId rather than by object
                                        // identity, so the stored selection is refreshed with the
                                        // newly fetched object.
                                        if (userSelectClass!!.classId == tc.classId) {
                                            AccountRepository.saveUserSelectClass(tc)
                                            found = true
                                        }
                                    }
                                    if (!found)
                                        AccountRepository.saveUserSelectClass(list[0])
                                }
                            } else {
                                // No classes: the stored class selection is set to null.
                                AccountRepository.saveUserSelectClass(null)
                            }
                        } else {
                            throw Exception(it.info)
                        }
                        it
                    }
                    .observeOn(AndroidSchedulers.mainThread())

        }
    }
}

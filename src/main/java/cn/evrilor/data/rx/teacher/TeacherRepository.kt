/*
 * Builds paging and search query maps for the three list endpoints, calls TeacherApi's shared
 * Service and applies NetworkScheduler.compose() to each returned Single. Only the teacher list
 * adds a babyId; a missing keyword sends no nickName filter.
 */
package cn.evrilor.data.rx.teacher

import android.text.TextUtils
import cn.evrilor.data.rx.NetworkScheduler
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.apiBean.ApiResponseListBean
import io.reactivex.Single
import java.util.HashMap

class TeacherRepository {
    companion object {
        fun getTeacherList(
          babyId: Int,
          keyword: String?,
          page: Int,
          size: Int
        ): Single<ApiResponseListBean<Teacher>> {
            // A fresh map per call, so no parameter carries over from an earlier request.
            val params = HashMap<String, String>()
            // Numbers are sent as strings with no range check, e.g. page 2 and size 20 give the
            // values "2" and "20".
            params["size"] = "${size}"
            params["page"] = "${page}"
            params["babyId"] = "${babyId}"
            // isEmpty is true for null and "", so the !! below cannot throw; a keyword of only
            // spaces is still sent.
            if (!TextUtils.isEmpty(keyword)) {
                params["nickName"] = keyword!!
            }
            return TeacherApi.instance.getTeacherList(params).compose(NetworkScheduler.compose())
        }

        fun getParentList(
          keyword: String?,
          page: Int,
          size: Int
        ): Single<ApiResponseListBean<User>> {
            val params = HashMap<String, String>()
            params["size"] = "${size}"
            params["page"] = "${page}"
            if (!TextUtils.isEmpty(keyword)) {
                params["nickName"] = keyword!!
            }
            return TeacherApi.instance.getParentList(params).compose(NetworkScheduler.compose())
        }

        /**
         * Same parameters as getParentList, but it queries the teacherCheckTeacher endpoint and
         * yields Teacher records.
         */
        fun getTeacherColleagueList(
          keyword: String?,
          page: Int,
          size: Int
        ): Single<ApiResponseListBean<Teacher>> {
            val params = HashMap<String, String>()
            params["size"] = "${size}"
            params["page"] = "${page}"
            if (!TextUtils.isEmpty(keyword)) {
                params["nickName"] = keyword!!
            }
            return TeacherApi.instance.getTeacherColleagueList(params).compose(NetworkScheduler.compose())
        }
    }
}

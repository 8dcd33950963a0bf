/*
 * Keeps app-wide selection state in static LiveData holders and links the pieces together. init()
 * registers permanent observers. For a non-teacher, choosing a baby loads its kindergarten and its
 * permissions, and updates the NIM display name. For a teacher, choosing a class loads that
 * class's kindergarten. loadSelectKindergarten does the same kindergarten lookup for drivers,
 * using the account's kindergartenId. Results are published with postValue, so they can arrive
 * from background threads, and every error handler is empty.
 */
package cn.evrilor.qianqianjiayuan

import android.arch.lifecycle.MutableLiveData
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.BabyPermission
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.data.rx.home.SystemConfig
import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

/**
 * 内存数据仓库，实现数据之间的联动
 */


class DataCenter {

    companion object {



        /**
         * A plain nullable field, not observable, so changes to it notify nobody.
         */
        var systemConfig: SystemConfig? = null
        val selectBaby: MutableLiveData<UserBaby> = MutableLiveData()
        val selectKindergarten: MutableLiveData<Kindergarten> = MutableLiveData()
        val selectBabyPermission: MutableLiveData<BabyPermission> = MutableLiveData()
        //查询出宝宝列表
        val babyList: MutableLiveData<List<UserBaby>> = MutableLiveData()

        val classList: MutableLiveData<List<TeacherClass>> = MutableLiveData()

        val selectClass: MutableLiveData<TeacherClass> = MutableLiveData()
        val user: MutableLiveData<User> = MutableLiveData()


        /**
         * Uses observeForever, so the observers are never removed. Calling init twice registers
         * duplicates, and every lookup then runs twice per selection.
         */
        fun init(){

            selectBaby.observeForever {
                // A null posted to selectBaby is ignored, so it does not clear the kindergarten or
                // the permission.
                it?.let {

                    // The role is checked on each emission, not at registration, so the current
                    // role decides what happens.
                    if (!CommonHelper.isTeacher()) {

                        // A baby with no kindergartenId still triggers a request, using id 0.
                        var kindergartenId = it.baby?.kindergartenId ?: 0
                        KindergartenRepository.getKindergarten(kindergartenId)?.subscribe({
                            // A null response, null data or a null list all count as zero results,
                            // which leaves selectKindergarten unchanged. When there are results,
                            // only the first one is used.
                            val kindergartens = if (it == null || it.data == null || it.data.list == null) 0 else it.data.list.size
                            if (kindergartens > 0) {
                                selectKindergarten.postValue(it.data.list[0])
                            }
                        }, {})


                        var babyId = it.babyId ?: 0
                        BabyRepository.getBabyPermission(babyId)?.subscribe({
                            val babies = if (it == null || it.data == null || it.data.list == null) 0 else it.data.list.size
                            if (babies > 0) {
                                // Takes the permission from the first baby returned for this
                                // babyId.
                                var baby: Baby = it.data.list[0]
                                selectBabyPermission.postValue(baby.babyPermission)

                            }
                        }, {})
                        val map = HashMap<UserInfoFieldEnum, Any>()
                        var username = AccountRepository.getUser().nickName ?: AccountRepository.getUser().userName
                        // The display name is the baby's name, or an empty string if it is
                        // missing, followed by whatever getNameByIdentity returns for the parent
                        // identity.
                        username = (it.baby?.name ?: "") + CommonHelper.getNameByIdentity(it?.baby?.parentIdentity ?: "")

                        map[UserInfoFieldEnum.Name] = username

                        // All three callbacks are empty, so the outcome of the NIM update is not
                        // acted on.
                        NIMClient.getService(UserService::class.java)
                                .updateUserInfo(map)
                                .setCallback(object : RequestCallback<Void> {
                                    override fun onSuccess(param: Void?) {

                                    }

                                    override fun onFailed(code: Int) {

                                    }

                                    override fun onException(exception: Throwable?) {

                                    }
                                })
                    }
                }
            }
            selectClass.observeForever {

                if (CommonHelper.isTeacher()) {

                    // A null class or a missing class number falls back to kindergarten id 0.
                    var kindergartenId = it?.kindergartenClassNo?.kindergartenId ?: 0
                    KindergartenRepository.getKindergarten(kindergartenId)?.subscribe({
                        val kindergartens = if (it == null || it.data == null || it.data.list == null) 0 else it.data.list.size
                        if (kindergartens > 0) {
                            selectKindergarten.postValue(it.data.list[0])
                        }
                    }, {})
                }
            }

        }

        /**
         * Has no effect unless the current user is a driver, and it must be called explicitly
         * because no observer triggers it.
         */
        fun loadSelectKindergarten() {

            if (CommonHelper.isDriver()) {

                // Reads the kindergarten from the logged-in account rather than from any
                // selection.
                var kindergartenId = AccountRepository.getUser().kindergartenId ?: 0
                KindergartenRepository.getKindergarten(kindergartenId)?.subscribe({
                    val kindergartens = if (it == null || it.data == null || it.data.list == null) 0 else it.data.list.size
                    if (kindergartens > 0) {
                        selectKindergarten.postValue(it.data.list[0])
                    }
                }, {})

            }
        }
    }


}

/*
 * Renders the signed-in account's profile page, which is either a teacher/driver layout or a
 * parent layout with the selected baby, one family member and two service-expiry labels.
 * Repositories supply the data: loadUser posts into DataCenter.user, and loadFamily posts into the
 * local userFamily. Observers registered in initData turn DataCenter.user, DataCenter.selectBaby,
 * userFamily and DataCenter.selectBabyPermission into view updates. loadUser runs on every resume
 * and when the page becomes visible after its view exists. loadFamily runs when the selected baby
 * changes or the family list screen returns RESULT_OK.
 */
package cn.evrilor.qianqianjiayuan.ui.user

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import cn.evrilor.base.base.BaseFragment
import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.loadAvatar
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import cn.evrilor.qianqianjiayuan.ui.baby.AddBabyActivity
import cn.evrilor.qianqianjiayuan.ui.baby.MyBabyListActivity
import cn.evrilor.qianqianjiayuan.ui.baby.family.BabyFamilyListActivity
import cn.evrilor.qianqianjiayuan.ui.baby.family.InviteFamilyActivity
import cn.evrilor.qianqianjiayuan.ui.collect.MyCollectActivity
import cn.evrilor.qianqianjiayuan.ui.setting.SettingActivity
import cn.evrilor.qianqianjiayuan.view.ItemBabyView

import de.hdodenhof.circleimageview.CircleImageView

class UserCenterFragment : BaseFragment() {

    /**
     * Holds the first family member of the selected baby who is not the current account, or null
     * when there is none, the load fails or no baby is selected; null switches myFamilyView to its
     * invite state.
     */
    val userFamily = MutableLiveData<User>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_user_center, container, false)

    override fun onResume() {
        super.onResume()
        // Returning from any started activity passes through here, so the profile is refreshed
        // even for request codes that onActivityResult ignores.
        loadUser()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view is null until onCreateView has run, so the avatar lookup yields null and the
        // load is skipped; onResume covers that first load instead.
        if (isVisibleToUser && null != view?.findViewById<CircleImageView>(R.id.ivAvatar)) {
            loadUser()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initData registers every observer with this fragment as owner, so the views it touches
        // must already be inflated, which onViewCreated guarantees.
        initData()
    }

    private fun initView() {

        view.findViewById<ImageButton>(R.id.ibtSetting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        view.findViewById<Button>(R.id.btnTeacherSetting).setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        view.findViewById<Button>(R.id.btnMyBabyMore).setOnClickListener {
            startActivity(Intent(context, MyBabyListActivity::class.java))
        }

        view.findViewById<Button>(R.id.btnMyFamilyMore).setOnClickListener {
            // Request code 134 is the one onActivityResult checks to reload the family card.
            startActivityForResult(
                    Intent(context, BabyFamilyListActivity::class.java), 134
            )
        }

        view.findViewById<Button>(R.id.btnMyCollect).setOnClickListener {
            startActivity(Intent(context, MyCollectActivity::class.java))
        }
        view.findViewById<Button>(R.id.btnTeacherCollect).setOnClickListener {
            startActivity(Intent(context, MyCollectActivity::class.java))
        }

        view.findViewById<LinearLayout>(R.id.llUserInfo).setOnClickListener {
            // Code 122 is also used by btnTeacherEdit; no result handling exists for it here, and
            // the updated profile arrives through onResume's loadUser.
            startActivityForResult(
                    Intent(context, UserInfoActivity::class.java), 122
            )
        }

        view.findViewById<Button>(R.id.btnTeacherEdit).setOnClickListener {
            startActivityForResult(
                    Intent(context, UserInfoActivity::class.java), 122
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //修改用户家人信息
        if (requestCode == 134 && resultCode == Activity.RESULT_OK) {
            // With no selected baby the id falls back to 0 and loadFamily(0) is still called.
            loadFamily(DataCenter.selectBaby.value?.babyId ?: 0)
        }
    }

    private fun initData() {
        DataCenter.user.observe(this, Observer {
            it!!.run {
                // TEACHER or DRIVER shows csTeacher and returns from the observer early; any other
                // profileType, including PARENT, falls through to the parent layout below.
                when (profileType) {
                    "TEACHER", "DRIVER" -> {
                        view.findViewById<ConstraintLayout>(R.id.csTeacher).visibility = View.VISIBLE
                        view.findViewById<ConstraintLayout>(R.id.csUser).visibility = View.GONE
                        // A null avatar becomes an empty string, leaving the role-specific
                        // placeholder drawable to be shown.
                        loadAvatar(
                                view.findViewById<CircleImageView>(R.id.ivTeacherAvatar),
                                avatarFull ?: "",
                                R.drawable.img_head_portrait_of_teacher
                        )
                        // Prefers realName and falls back to nickName only when realName is null.
                        view.findViewById<TextView>(R.id.tvTeahcerName).text = realName ?: nickName
                        return@Observer
                    }
                    else -> {}
                }
            }
            if (it.profileType == "PARENT") {

            }
            view.findViewById<ConstraintLayout>(R.id.csTeacher).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.csUser).visibility = View.VISIBLE
            loadAvatar(
                    view.findViewById<CircleImageView>(R.id.ivAvatar),
                    it.avatarFull ?: "",
                    R.drawable.img_head_portrait_of_parents
            )
            view.findViewById<TextView>(R.id.tvName).text = it.nickName
        })

        // A non-null selection shows the baby and loads its family (id 0 if babyId is null); a
        // null selection clears the family card, turns the baby card into an add prompt and blanks
        // both service labels.
        DataCenter.selectBaby.observe(this, Observer {
            it?.run {
                view.findViewById<ItemBabyView>(R.id.myBabyView).showBaby(it.baby)
                loadFamily(it.babyId ?: 0)

                view.findViewById<ItemBabyView>(R.id.myBabyView).setOnClickListener {

                }
            } ?: run {
                // Posting null here drives the userFamily observer into its empty branch, so the
                // family card resets too.
                userFamily.postValue(null)
                view.findViewById<ItemBabyView>(R.id.myBabyView).showEmpty()
                view.findViewById<ItemBabyView>(R.id.myBabyView).setEmptyText("添加宝宝")
                view.findViewById<ItemBabyView>(R.id.myBabyView).setOnClickListener {
                    startActivityForResult(
                            Intent(context!!, AddBabyActivity::class.java), 123
                    )
                }
                view.findViewById<TextView>(R.id.tvMyLive).text = ""
                view.findViewById<TextView>(R.id.tvSchoolVideo).text = ""
            }
        })

        userFamily.observe(this, Observer {
            it?.run {
                view.findViewById<ItemBabyView>(R.id.myFamilyView).showFamily(this)
                view.findViewById<ItemBabyView>(R.id.myFamilyView).setOnClickListener {

                }
            } ?: run {
                view.findViewById<ItemBabyView>(R.id.myFamilyView).showEmpty()
                view.findViewById<ItemBabyView>(R.id.myFamilyView).setEmptyText("添加宝宝的家人")
                view.findViewById<ItemBabyView>(R.id.myFamilyView).setOnClickListener {
                    // Inviting needs a baby; the intent carries the selected baby id, or 0 if none
                    // is selected, otherwise only a toast is shown.
                    if (CommonHelper.isHasBaby()) {
                        startActivityForResult(
                                InviteFamilyActivity.getOpenIntent(
                                        context!!,
                                        DataCenter.selectBaby.value?.babyId ?: 0
                                ), 124
                        )
                    } else {
                        this.toast("您还没有添加宝宝，无法邀请")
                    }
                }
            }
        })

        // Each of the two services is mapped the same way: status false or null gives the
        // not-opened text, status true with an end time after now gives the formatted date plus
        // the expiry suffix, and status true with a past or null end time gives the expired text.
        // Example: securityStatus true, securityEndTime null gives 0, which is not after the
        // current time, so tvSchoolVideo shows the expired text.
        DataCenter.selectBabyPermission.observe(this, Observer {

            it?.let {
                if (it.securityStatus ?: false) {
                    if ((it.securityEndTime ?: 0L) > System.currentTimeMillis()) {
                        view.findViewById<TextView>(R.id.tvSchoolVideo).text =
                                "${DateUtils.formatDate(it.securityEndTime ?: 0L)} 到期"
                    } else {
                        view.findViewById<TextView>(R.id.tvSchoolVideo).text = "已过期"
                    }
                } else {
                    view.findViewById<TextView>(R.id.tvSchoolVideo).text = "未开通"
                }

                if (it.wonderfulStatus ?: false) {
                    if ((it.wonderfulEndTime ?: 0L) > System.currentTimeMillis()) {
                        view.findViewById<TextView>(R.id.tvMyLive).text =
                                "${DateUtils.formatDate(it.wonderfulEndTime ?: 0L)} 到期"
                    } else {
                        view.findViewById<TextView>(R.id.tvMyLive).text = "已过期"
                    }
                } else {
                    view.findViewById<TextView>(R.id.tvMyLive).text = "未开通"
                }
            }
        })


    }


    private fun loadUser() {

        addDisposable(
                UserRepository.currentUser().subscribe({
                    // postValue may be called from any thread; the user observer receives the new
                    // value on the main thread.
                    DataCenter.user.postValue(it.data)
                }, {

                })
        )
    }

    fun loadFamily(babyId: Int) {

        addDisposable(
                BabyRepository.getBabyFamily(babyId)
                        ?.subscribe({
                            // family members other than the current user
                            val list = ArrayList<User>()
                            it.data.list.forEach {
                                // Drops the signed-in account by id. Example: members with ids 5
                                // (current), 7 and 9 leave [7, 9], and member 7 is posted.
                                if (it.id != AccountRepository.user.id) {
                                    list.add(it)
                                }
                            }
                            if (list.size > 0) {
                                userFamily.postValue(list[0])
                            } else {
                                userFamily.postValue(null)
                            }
                        }, {
                            // A failed request shows the empty family card rather than a stale
                            // member.
                            userFamily.postValue(null)
                        })
        )
    }


}

/*
 * Lets the signed-in user edit their avatar, nickname and gender, then saves the changes to the
 * backend and copies them to the NIM user profile. The form is filled from AccountRepository's
 * cached user. Picking an image starts an OSS upload whose key is stored in avatar, and the gender
 * dialog stores its index in selectSex. The header's save button runs attemptSubmit, which sends a
 * UserApiPatch, mirrors the server's response to NIM and finishes with RESULT_OK. Saving is
 * refused while avatarUploading is true.
 */
package cn.evrilor.qianqianjiayuan.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.DataInterface
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.account.UserApiPatch
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.libOss.oss.OssHelper
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.BBApplication
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.loadAvatar
import cn.evrilor.qianqianjiayuan.extension.toast

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_info.*

import java.io.File
import java.util.HashMap

class UserInfoActivity : BaseHeadActivity() {

    val REQUEST_CODE_AVATAR = 122
    /**
     * -1 means no gender was picked on this screen, so the dialog opens with nothing checked even
     * when the user already has a gender.
     */
    var selectSex = -1
    /**
     * Empty means no new avatar was chosen; once the upload succeeds this holds the uploaded
     * object key.
     */
    var avatar = ""
    var avatarUploading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        initHead()
        initView()

    }

    private fun initView() {
        var user = AccountRepository.getUser()
        loadAvatar(ivAvatar, user.avatarFull?:"")
        edtNickName.setText(user?.nickName ?: "")
        tvPhone.setText(user?.mobile ?: "")
        // Only codes 1 and 2 get a label; any other value, including 0, leaves the field blank.
        when (user.gender) {
            1 -> tvSex.setText("男")
            2 -> tvSex.setText("女")
            else -> tvSex.setText("")
        }

        btnAvatar.setOnClickListener {
            // The result comes back through onActivityResult under REQUEST_CODE_AVATAR.
            PhotoPickerHelper.chooseMediaWithoutCrop(this, REQUEST_CODE_AVATAR, 1, PhotoPickerHelper.Mode.SINGLE_IMG)
        }

        btnSex.setOnClickListener {
            AlertDialog.Builder(this)
                    .setSingleChoiceItems(R.array.sex, selectSex,
                            { dialog, which ->
                                val array = resources.getStringArray(R.array.sex)
                                tvSex.setText(array[which])
                                // For example, picking index 1 is later sent as gender 2.
                                selectSex = which
                                dialog.dismiss()
                            })
                    .setTitle("请选择")
                    .show()
        }

    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showTitle("个人信息")
        baseHeadView.showHeadRightButton("保存", View.OnClickListener {
            attemptSubmit()
        })
    }

    private fun attemptSubmit() {
        // avatar is set only once the OSS upload succeeds, so saving waits until the upload ends.
        if (avatarUploading) {
            toast("头像上传中，请稍候")
            return
        }
        // Only the fields set below go into the patch; a blank nickname is skipped rather than
        // clearing the name.
        var patch = UserApiPatch()
        if (!TextUtils.isEmpty(avatar)) patch.avatar = avatar
        // Dialog index is 0-based, gender codes start at 1
        if (selectSex >= 0) patch.gender = selectSex + 1
        if (!TextUtils.isEmpty(edtNickName.text.toString())) patch.nickName = edtNickName.text.toString()

        var disposable = UserRepository.updateUser(patch)?.subscribe({
            toast( "已修改")
            setResult(Activity.RESULT_OK)
            var map = HashMap<UserInfoFieldEnum, Any>()
            // The NIM profile is updated from the server response, not from the local inputs. The
            // avatar is sent only when a new one was uploaded, while the name and extension are
            // always written, as empty strings when the response lacks them.
            if (!TextUtils.isEmpty(avatar)) map.put(UserInfoFieldEnum.AVATAR, it?.data?.avatarFull?:"")
            map.put(UserInfoFieldEnum.Name, it?.data?.nickName?:"")
            map.put(UserInfoFieldEnum.EXTEND, it?.data?.profileType?:"")
            NIMClient.getService(UserService::class.java).updateUserInfo(map)
                    .setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(p0: Void?) {
                        }

                        override fun onFailed(p0: Int) {
                        }

                        override fun onException(p0: Throwable?) {
                        }
                    })
            finish()
            dismissProgressDialog()
        }, {
            toast( it.message)
            dismissProgressDialog()
        })
        showProgressDialog(disposable, "正在提交…")
        addDisposable(disposable)
    }

    fun handlePickAvatar(data: Intent) {
        var path = PhotoPickerHelper.getCompressImgForList(DataInterface.context, data)[0]
        var id = System.currentTimeMillis().toString()
        // This fallback id is the last five digits of the current millis, so 1700000012345 gives
        // "12345". It is replaced by the user id whenever a cached user exists.
        id = id.substring(id.length - 5, id.length)
        id = if (AccountRepository.getUser() != null) AccountRepository.getUser().id.toString() else id

        // The preview is shown from the local file right away, before the upload completes.
        loadAvatar(ivAvatar, Uri.fromFile(File(path)).toString())
        avatarUploading = true
        // The upload runs on the IO scheduler, and its result is observed on the main thread, so
        // fields and toasts are touched there.
        this.addDisposable(OssHelper(BBApplication.instance).uploadFileRx(path, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            avatarUploading = false
                            // Keep only the object key, not the full bucket URL
                            avatar = it.replace("http://app-cloud.oss.example/", "")
                        },
                        {
                            // On failure, avatar keeps its earlier value, so a later save sends
                            // the previous upload or no avatar at all.
                            avatarUploading = false
                            toast( it.message)
                        }
                ))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick is ignored, and on RESULT_OK the data intent is assumed to be
            // present.
            REQUEST_CODE_AVATAR -> if (resultCode == Activity.RESULT_OK)
                handlePickAvatar(data!!)
        }
    }

}

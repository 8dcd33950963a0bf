/*
 * Stateless helpers in a companion object that read and write shared selection state in DataCenter
 * and user data in AccountRepository. Both dialogs list the cached babies or classes and preselect
 * the current one by id. On a pick they post the choice to DataCenter and persist it through
 * AccountRepository. Logout removes the push alias, then stored user data, then the IM session.
 */
package cn.evrilor.qianqianjiayuan.helper

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.Dynamic
import cn.evrilor.qianqianjiayuan.BBApplication
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R

import com.bumptech.glide.Glide

import java.net.URLConnection

class CommonHelper {
    companion object {
        fun showSelectBabyDialog(context: Context) {
            val babys = DataCenter.babyList.value

            val selectBabyId = DataCenter.selectBaby.value?.baby?.id

            // Stays -1 when no entry matches the current selection, which leaves nothing checked
            // in the dialog. With a null list the items array is empty.
            var defalutCheck = -1
            val items = arrayOfNulls<String>(babys?.size ?: 0)
            babys?.forEachIndexed { index, userBaby ->
                items[index] = userBaby.baby?.name
                val userBabyId = userBaby.baby?.id
                if (selectBabyId == userBabyId) {
                    defalutCheck = index
                }
            }

            AlertDialog.Builder(context).setTitle("请选择")
                .setSingleChoiceItems(items, defalutCheck) { dialogInterface, i ->
                    DataCenter.selectBaby.postValue(babys?.get(i))
                    AccountRepository.saveUserSelectChild(babys?.get(i))
                    dialogInterface.dismiss()
                }.show()
        }

        fun showSelectClassDialog(context: Context) {
            val classes = DataCenter.classList.value

            val selectClassId = DataCenter.selectClass.value?.classId

            var defalutCheck = -1
            val items = arrayOfNulls<String>(classes?.size ?: 0)
            classes?.forEachIndexed { index, cls ->
                items[index] = cls.kindergartenClassNo?.name
                val classId = cls.classId
                if (selectClassId == classId) {
                    defalutCheck = index
                }
            }

            AlertDialog.Builder(context).setTitle("请选择")
                .setSingleChoiceItems(items, defalutCheck) { dialogInterface, i ->
                    DataCenter.selectClass.postValue(classes?.get(i))
                    AccountRepository.saveUserSelectClass(classes?.get(i))
                    dialogInterface.dismiss()
                }.show()
        }

        fun isTeacher(): Boolean {
            if (AccountRepository.getUser() == null || AccountRepository.getUser().profileType == null) {
                return false
            }

            val profileType = AccountRepository.getUser().profileType

            // Elvis binds tighter than ==, so this compares profileType, defaulted to an empty
            // string, with TEACHER. The check above already rules out null.
            return profileType ?: "" == "TEACHER"
        }

        fun isHasBaby(): Boolean {
            return DataCenter.selectBaby.value != null
        }

        /**
         * Keeps only the last four characters, e.g. 12345678 gives the prefix followed by 5678.
         * The phone must have at least four characters or subSequence throws.
         */
        fun hidePhone(phone: String): String {
            return "手机尾号" + phone.subSequence(phone.length - 4, phone.length)
        }

        fun getNameByIdentity(key: String): String {
            // OTHER and any unrecognized key share the same generic parent label.
            return when (key) {
                "FATHER" -> "父亲"
                "MOTHER" -> "母亲"
                "GRANDFATHER" -> "爷爷"
                "GRANDMOTHER" -> "奶奶"
                "OTHER" -> "家长"
                else -> "家长"
            }
        }

        fun loadDynamicListImage(item: Dynamic, ivPhoto: ImageView, ivVideoPlay: ImageView) {
            // OPENLOG items are always shown as still images with the avatar placeholder, skipping
            // the video check.
            if (item.dynamicType == "OPENLOG") {
                ivVideoPlay.visibility = View.INVISIBLE
                Glide.with(ivPhoto).load(item.imageFull)
                    .placeholder(R.drawable.default_avatar)
                    .into(ivPhoto)

            } else {
                // A null URL is checked as an empty string, which has no extension to match, so it
                // takes the image branch.
                val isVideo = isVideoFile(item.imageFull ?: "")
                if (isVideo) {
                    ivVideoPlay.visibility = View.VISIBLE
                    // Show a frame of the video as its thumbnail
                    Glide.with(ivPhoto).load(item.imageFull + "?x-oss-process=video/snapshot,t_100,f_jpg,w_0,h_0,m_fast,ar_auto")
                        .placeholder(R.color.common_background)
                        .into(ivPhoto)
                } else {
                    ivVideoPlay.visibility = View.INVISIBLE
                    Glide.with(ivPhoto).load(item.imageFull)
                        .placeholder(R.drawable.default_image_2)
                        .into(ivPhoto)
                }
            }
        }

        fun isTourist(): Boolean {
            return AccountRepository.getUser().profileType == "TOURIST"
        }

        fun isVideoFile(path: String): Boolean {
            // The guess comes from the name's extension alone, e.g. clip.mp4 gives a video/ type.
            // A null result for an unknown extension becomes false.
            var mimeType = URLConnection.guessContentTypeFromName(path)
            return mimeType?.startsWith("video") ?: false
        }

        fun logout() {
            // Must run before clearUseData because it reads the current user's id. 0 is used when
            // no user is stored.
            JPushInterface.deleteAlias(BBApplication.instance, AccountRepository.getUser()?.id ?: 0)

            AccountRepository.clearUseData()

            EsImHelper.logout()
        }

        fun isDriver(): Boolean {
            val isDriver = AccountRepository.getUser().isDriver
            return isDriver ?: false
        }

        fun getKindergartenIdByTecher(): Int {
            val cls = DataCenter.selectClass.value
            // An id of 0 counts as missing, so the user's own kindergarten is tried next. 0 is
            // returned if neither is known.
            var kindergartenId = cls?.kindergartenClassNo?.kindergartenId ?: 0

            if (kindergartenId == 0) {
                kindergartenId = AccountRepository.getUser()?.kindergarten?.id ?: 0
            }
            return kindergartenId
        }
    }
}

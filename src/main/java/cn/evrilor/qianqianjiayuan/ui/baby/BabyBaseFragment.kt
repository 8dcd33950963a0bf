/*
 * Collects a child's profile (avatar, name, birthday, gender, kindergarten and class ids) in a
 * form and gathers it into one shared AddBaby object. Before the view is created, the host can
 * call setSelectMode to store a preset name, or setEditMode to supply an existing UserBaby;
 * onViewCreated reads them to prefill and lock fields. Picking an avatar goes through
 * handlePickAvatar, which previews the local image and uploads it, storing the returned path on
 * addBaby. The host calls getAddBabyData to validate the form, getting the filled object, or null
 * plus a toast naming the first missing field.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.app.Activity
import android.app.DatePickerDialog
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.base.util.DateUtils
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.AddBaby
import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.libOss.oss.OssHelper
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.BBApplication
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.loadAvatar
import cn.evrilor.qianqianjiayuan.extension.toast
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_baby_base.*
import java.io.File
import java.util.Calendar

@Deprecated("不再使用")
class BabyBaseFragment : BaseFragment() {

    val REQUEST_CODE_AVATAR: Int = 122
    var userBaby: UserBaby? = null
    val baby: MutableLiveData<AddBaby> = MutableLiveData<AddBaby>()
    val calendar = Calendar.getInstance()

    /**
     * Holds the date currently chosen in the picker, starting from today; month is zero-based as
     * in Calendar, so it is shown plus one.
     */
    var year = calendar.get(Calendar.YEAR)
    var month = calendar.get(Calendar.MONTH)
    var dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

    /**
     * One instance reused for the fragment's life: the upload callback writes its avatar and
     * getAddBabyData fills the rest, returning this same object each time.
     */
    val addBaby = AddBaby(null, null, null, null, null, null, null, null, null, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            if (arguments!!.containsKey("mode")) {
                // The mode and name are read only when the arguments contain "mode"; the preset
                // name is then shown and cannot be edited.
                mode = arguments!!.getString("mode")
                val name = arguments!!.getString("name")
                edtName.setText(name)
                edtName.isEnabled = false
            }
        }
        initData()
        initView()
    }

    private fun initView() {
        edtSchoolName.isEnabled = false
        ivAvatar.setOnClickListener {
            PhotoPickerHelper.chooseMediaWithoutCrop(context as Activity, REQUEST_CODE_AVATAR, 1, PhotoPickerHelper.Mode.SINGLE_IMG);
        }

        btnBirthday.setOnClickListener {
            val dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                this@BabyBaseFragment.year = year
                this@BabyBaseFragment.month = month
                this@BabyBaseFragment.dayOfMonth = dayOfMonth
                // Shows the date without zero padding, so month index 2 and day 5 become "-3-5"
                // after the year.
                btnBirthday.text = "$year-${month + 1}-$dayOfMonth"
            }, year, month, dayOfMonth)
            dialog.show()
        }

        edtSchoolId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty id starts a kindergarten lookup; the first result's name fills the
                // school name, while an empty result or an error clears it.
                val text = edtSchoolId.text.toString()
                if (!TextUtils.isEmpty(text)) {
                    addDisposable(KindergartenRepository.getKindergarten(text.toInt())?.subscribe({
                        if ((it?.data?.list?.size ?: 0) > 0) {
                            edtSchoolName.setText((it?.data?.list?.get(0) as Kindergarten).name ?: "")
                        } else {
                            edtSchoolName.setText("")
                        }

                    }, {
                        edtSchoolName.setText("")
                    }))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // In select mode the school section is hidden, matching getAddBabyData, which then skips
        // the class and school checks.
        if (isRegisterMode) {
            csSchool.visibility = View.GONE
        }
    }

    /**
     * Acts only when setEditMode supplied a baby, locking the name and school fields and showing
     * the stored values.
     */
    private fun initData() {
        userBaby?.let {
            val baby = it.baby
            edtName.isEnabled = false
            edtSchoolId.isEnabled = false
            edtSchoolClass.isEnabled = false
            edtSchoolName.isEnabled = false

            addBaby.avatar = baby?.avatar
            Glide.with(ivAvatar).load(baby?.avatarFull)
                    .into(ivAvatar)
            edtName.setText(baby?.name ?: "")
            btnBirthday.text = DateUtils.formatDate(baby?.birthday ?: 0)
            // Gender 1 selects the boy option and any other value the girl option, matching the 1
            // or 2 that getAddBabyData writes.
            if (baby?.gender == 1) {
                rabBoy.isChecked = true
            } else {
                rabGirl.isChecked = true
            }
            edtSchoolId.setText(baby?.kindergartenId.toString())
            edtSchoolName.setText(baby?.kindergarten?.name)
            edtSchoolClass.setText(baby?.kindergartenClassNo?.id.toString())
        }
    }


    /**
     * True only when mode is exactly "select".
     */
    val isRegisterMode get() = mode.equals("select")
    var mode = "normal"

    fun handlePickAvatar(data: Intent) {
        val path = PhotoPickerHelper.getCompressImgForList(context, data)[0]

        // 上传头像
        val fromFile = Uri.fromFile(File(path)).toString()

        // Takes the last five digits of the current millisecond time, so a value ending in 78901
        // gives "78901"; a logged-in user's id then replaces it as the upload key.
        val objectKey = System.currentTimeMillis().toString().run {
            substring(lastIndex - 4, length)
        }.run {
            if (AccountRepository.getUser() == null) this else AccountRepository.getUser().id.toString()
        }

        // The local file is previewed right away, before the upload finishes.
        loadAvatar(ivAvatar, fromFile)

        addDisposable(OssHelper(BBApplication.instance)
                .uploadFileRx(path, objectKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Keeps only the path after the bucket host; until this succeeds avatar stays
                    // empty, so getAddBabyData keeps rejecting the form.
                    addBaby.avatar = it
                            .replace("http://oss-bucket.example/", "")
                }) {
                    toast(it.message)
                })
    }

    /**
     * 设置为编辑模式
     */
    fun setEditMode(userBaby: UserBaby) {
        // Only initData reads this, so it takes effect only when set before the view is created.
        this.userBaby = userBaby
    }

    /**
     * Replaces the arguments with the select mode and name; onViewCreated reads them, so this must
     * come before that.
     */
    fun setSelectMode(name: String) {
        val bundle = Bundle()
        bundle.putString("mode", "select")
        bundle.putString("name", name)
        arguments = bundle
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_AVATAR -> {

            }
        }
    }

    /**
     * Checks run in order: avatar, name and birthday, then class id and school id outside select
     * mode; the first empty one shows a toast and returns null.
     */
    fun getAddBabyData(): AddBaby? {
        if (TextUtils.isEmpty(addBaby.avatar)) {
            toast("请设置宝宝头像")
            return null
        }

        if (TextUtils.isEmpty(edtName.text.toString())) {
            toast("请设置宝宝姓名")
            return null
        }

        if (TextUtils.isEmpty(btnBirthday.text.toString())) {
            toast("请设置宝宝生日")
            return null
        }

        if (!isRegisterMode) {
            if (TextUtils.isEmpty(edtSchoolClass.text.toString())) {
                toast("请设置班级 id")
                return null
            }

            if (TextUtils.isEmpty(edtSchoolId.text.toString())) {
                toast("请设置园区 id")
                return null
            }

            addBaby.classNumbering = edtSchoolClass.text.toString()
            addBaby.kindergartenNumbering = edtSchoolId.text.toString()
        }

        // The birthday is stored as the button text, either the picker's year-month-day text or
        // the value formatted in edit mode.
        addBaby.birthday = btnBirthday.text.toString()
        if (rabBoy.isChecked) {
            addBaby.gender = 1
        } else {
            addBaby.gender = 2
        }
        addBaby.name = edtName.text.toString()

        return addBaby
    }

}

/*
 * Screen for composing and sending a "wonderful" post made of photos or one video, a type, a
 * position and a set of recipient babies. onCreate starts three independent requests that fill the
 * type, position and teacher-class lists, and the class list gets an extra first entry covering
 * the whole school. Picker and recipient screens report back through onActivityResult, which fills
 * the photo grid or the video view (whose tag keeps the video path) and the recipient summary
 * text. attemptSend checks every choice, collects baby ids from either the whole-school entry or
 * the per-class picks, uploads the files on the io scheduler, then posts SendWonderful and
 * finishes with RESULT_OK.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.data.DataInterface
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.baby.SendWonderful
import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.data.rx.baby.WonderfulSendBaby
import cn.evrilor.data.rx.baby.WonderfulSendImage
import cn.evrilor.data.rx.baby.WonderfulType
import cn.evrilor.data.rx.kindergarten.KindergartenClassNo
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.libOss.oss.OssHelper
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.BBApplication
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.wonderful.adapter.WonderfullAddPhotodapter
import cn.evrilor.qianqianjiayuan.ui.wonderful.add.SelectBabyActivity

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_wonderful.*

class AddWonderfulActivity : BaseHeadActivity() {
    // Request codes for the photo and video pickers; the recipient screen uses the literal 222
    // instead of a field.
    val REQUEST_CODE_AVATAR = 122
    val REQUEST_CODE_VIDEO = 125
    val typeList = ArrayList<WonderfulType>()
    val positionList = ArrayList<WonderfulType>()
    // -1 means nothing chosen yet; attemptSend rejects negative values, and each dialog receives
    // the index as its checked item, so -1 shows no row checked.
    var selectTypeIndex = -1
    var selectPostionIndex = -1
    // After loading, index 0 is the whole-school entry with id 0; the whole list is replaced by
    // SelectBabyActivity.selectMap when that screen returns.
    var classList=ArrayList<TeacherClass>()
    // Entities are local file paths; their count drives the six-photo limit and whether a video
    // may still be chosen.
    private val adapter = WonderfullAddPhotodapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_wonderful)
        initHead()
        initView()
        loadData()
    }

    private fun loadData() {
        // Only the class request hides the loader, on success or error, so the type and position
        // lists may still be empty once it disappears.
        baseLoadingView.showLoading()
        var selectClass = DataCenter.selectClass.value
        // Falls back to kindergarten id 0 when no class is selected.
        addDisposable(BabyRepository.getSendWonderfulType(selectClass?.kindergartenClassNo?.kindergartenId ?: 0)
                ?.subscribe(Consumer {
                    typeList.addAll(it.data.list)
                }, Consumer {
                    toast(this, it.message)
                }))

        selectClass = DataCenter.selectClass.value
        addDisposable(BabyRepository.getSendWonderfulPosition(selectClass?.kindergartenClassNo?.kindergartenId ?: 0)
                ?.subscribe(Consumer {
                    positionList.addAll(it.data.list)
                }, Consumer {
                    toast(this, it.message)
                }))

        addDisposable(KindergartenRepository.getKindergartenTeacherClass(AccountRepository.getUser().id ?: 0)
                ?.subscribe(Consumer {
                    val list = it.data.list
                    for (item in list) {
                        // Keeps only babies whose wonderfulStatus is true; a null permission also
                        // drops the baby, since null == true is false.
                        item.kindergartenClassNo?.baby=item.kindergartenClassNo?.baby?.filter { it.babyPermission?.wonderfulStatus==true }
                    }
                    classList.addAll(list)
                    // a leading whole-school entry holds one placeholder baby per class
                    var placeholderBabies = ArrayList<Baby>()
                    // Built before the whole-school entry is inserted, so there is one placeholder
                    // per real class. For example, three classes give three placeholders, each
                    // named after its class and pointing to it, so attemptSend can expand it to
                    // that class's babies.
                    for (item in classList) {
                        var baby = Baby(null, null, null, null, null, null, null, null, null, null,
                                item.kindergartenClassNo, null, item.kindergartenClassNo?.name,
                                null, null, null, null, null)
                        placeholderBabies.add(baby)
                    }
                    var allClass = KindergartenClassNo(null, null, 0L, null, 0, 0, null, 0, "全校", 0,
                            true, null, null, placeholderBabies, null)

                    // Id 0 is how attemptSend and onActivityResult recognise and skip this entry
                    // in the per-class pass.
                    var teacherClass = TeacherClass(0, 0L, 0, allClass, 0, 0L);
                    teacherClass.isSelect=true
                    classList.add(0, teacherClass)
                    baseLoadingView.hideLoading()
                }, Consumer {
                    toast(this, it.message)
                    baseLoadingView.hideLoading()
                }))
    }

    fun getAdapter(): WonderfullAddPhotodapter {
        return adapter
    }

    private fun initView() {
        edtContent.visibility = View.GONE
        hideVideo()
        // Three photo thumbnails per row.
        var layoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.listener = object : WonderfullAddPhotodapter.Listener {
            override fun onClick(item: String, position: Int) {

            }

            override fun onDelete(item: String, position: Int) {
                // After removal the following items shift left, so their range is rebound to
                // refresh positions. For example, removing index 1 of 4 leaves 3 items and rebinds
                // 2 of them. This is skipped when the last item was removed, because position then
                // equals the new count.
                adapter.entities.removeAt(position)
                adapter.notifyItemRemoved(position)
                if (position != adapter.itemCount) {
                    adapter.notifyItemRangeChanged(position, adapter.itemCount - position)
                }
            }

            override fun onAddPhoto() {
                // The photo-or-video choice is offered only while the grid is empty; once any
                // photo exists, only more photos can be added.
                if (adapter.entities.size == 0) {
                    AlertDialog.Builder(this@AddWonderfulActivity)
                            .setTitle("请选择")
                            .setSingleChoiceItems(arrayOf("图片", "视频"), -1, DialogInterface.OnClickListener { di, i ->
                                if (i == 0) {
                                    pickPhoto()
                                } else {
                                    pickVideo()
                                }
                                di.dismiss()
                            })
                            .setNegativeButton("取消", null)
                            .show()
                } else {
                    pickPhoto()
                }
            }
        }


        btnType.setOnClickListener {
            // The names are rebuilt on each click, so the dialog shows whatever the type request
            // has delivered so far, and no rows if it has not returned.
            val items = arrayOfNulls<CharSequence>(typeList.size)
            for ((index, item) in typeList.withIndex()) {
                items[index] = item.name
            }
            AlertDialog.Builder(this@AddWonderfulActivity)
                    .setTitle("请选择")
                    .setSingleChoiceItems(items, selectTypeIndex, DialogInterface.OnClickListener { di, i ->
                        selectTypeIndex = i
                        tvType.text = typeList[i].name
                        di.dismiss()
                    }).show()
        }
        btnLocation.setOnClickListener {
            val items = arrayOfNulls<CharSequence>(positionList.size)
            for ((index, item) in positionList.withIndex()) {
                items[index] = item.name
            }
            AlertDialog.Builder(this@AddWonderfulActivity)
                    .setTitle("请选择")
                    .setSingleChoiceItems(items, selectPostionIndex, DialogInterface.OnClickListener { di, i ->
                        tvLocation.text = positionList[i].name
                        selectPostionIndex = i
                        di.dismiss()
                    }).show()
        }

        btnSendRange.setOnClickListener {
            // The recipient screen receives the current classList, including the whole-school
            // entry, and its result is read back under code 222.
            this.startActivityForResult(SelectBabyActivity.getOpenIntent(this,classList),222)
        }
    }

    fun pickPhoto() {
        // Caps the grid at six photos in total. For example, with 2 already added, up to 4 more
        // can be picked.
        PhotoPickerHelper.chooseMediaWithoutCrop(this, REQUEST_CODE_AVATAR, 6 - adapter.entities.size, PhotoPickerHelper.Mode.MULTI_IMG)
    }

    fun pickVideo() {
        PhotoPickerHelper.chooseMediaWithoutCrop(this, REQUEST_CODE_VIDEO, 1, PhotoPickerHelper.Mode.VIDEO)
    }

    private fun initHead() {
        baseHeadView.showTitle("")
        baseHeadView.showBackButton(View.OnClickListener { finish() })
        baseHeadView.showHeadRightButton("发送", View.OnClickListener { attemptSend() })
    }

    private fun attemptSend() {
        // A video counts only through the tag, which showVideo sets and hideVideo clears.
        if (adapter.entities.size == 0&&videoView.tag==null) {
            toast(this, "请上传图片或视频")
            return
        }
        if (selectPostionIndex < 0) {
            toast(this, "请选择位置")
            return
        }
        // The recipient text is filled only in onActivityResult; any selection produces at least
        // one leading space, so it is non-empty.
        if (tvSendRange.text.isEmpty()) {
            toast(this, "请选择发送范围")
            return
        }
        if (selectTypeIndex < 0) {
            toast(this, "请选择类型")
            return
        }
        val babyTypeId = typeList[selectTypeIndex].id
        val schoolId = DataCenter.selectClass.value?.kindergartenClassNo?.kindergartenId ?: 0
        val positionId = positionList[selectPostionIndex].id
        var sendBabyIds=ArrayList<WonderfulSendBaby>()
        var sendImages=ArrayList<WonderfulSendImage>()
        var isAllSchool=false
        // Whole-school mode: each selected placeholder expands to every baby already filtered into
        // its class.
        if (classList[0].kindergartenClassNo?.baby!=null){
            for (baby in classList[0].kindergartenClassNo?.baby!!) {
                if (baby?.isSelect ?: false) {
                    isAllSchool=true

                    val classBabies = baby!!.kindergartenClassNo?.baby
                    if (classBabies != null) {
                        for (classBaby in classBabies) {
                            sendBabyIds.add(WonderfulSendBaby(babyId = classBaby.id))
                        }
                    }
                }
            }
        }



        // Otherwise only babies ticked inside real classes are sent; the entry with id 0 is
        // skipped.
        if (!isAllSchool){
            for (classItem in classList) {
                if (classItem.id!=null&&classItem.id==0){
                    continue
                }
                // A class with a null baby list is skipped through continue.
                for (baby in classItem.kindergartenClassNo?.baby ?: continue) {
                    if (baby?.isSelect ?: false) {
                        sendBabyIds.add(WonderfulSendBaby(babyId = baby!!.id))
                    }
                }
            }
        }

        val sendedFileList = ArrayList<String>()
        // Photos take precedence. Otherwise the earlier check guarantees a video tag, which is
        // uploaded as the single file.
        if (adapter.entities.size > 0) {
            sendedFileList.addAll(adapter.entities)
        } else {
            sendedFileList.add(videoView.tag as String)
        }
        val disposable = OssHelper(BBApplication.instance)
                .uploadFileRx(sendedFileList, AccountRepository.getUser().id.toString())
                .subscribeOn(Schedulers.io())
                .flatMap {
                    for (item in it){
                        var image= WonderfulSendImage(item)
                        sendImages.add(image)
                    }
                    val send = SendWonderful(babyTypeId,schoolId,positionId,sendBabyIds,sendImages)
                    BabyRepository.sendWonderful(send)
                }
                .subscribe(Consumer {
                    // Success closes the screen with RESULT_OK; failure only shows a toast, so the
                    // user can retry with the same choices.
                    dismissProgressDialog()
                    setResult(RESULT_OK)
                    finish()
                }, Consumer {
                    toast(this, it.message)
                    dismissProgressDialog()
                })

        // The progress dialog is given the disposable, and the disposable is also registered with
        // the activity.
        showProgressDialog(disposable, "正在提交")
        addDisposable(disposable)
    }


    fun handlePickAvatar(data: Intent) {
        // Compressed image paths are appended after any existing ones, and the whole grid is
        // rebound.
        val images = PhotoPickerHelper.getCompressImgForList(DataInterface.context, data)
        adapter.entities.addAll(images)
        adapter.notifyDataSetChanged()
    }

    // The video takes the grid's place. Its path is stored in the tag for attemptSend, and
    // playback starts at once, so the play button stays hidden until completion.
    private fun showVideo(videoPath: String) {
        videoViewFl.visibility = View.VISIBLE
        ivPlayVideo.visibility = View.INVISIBLE
        ibtVideoDelete.visibility = View.VISIBLE
        videoView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        videoView.setVideoPath(videoPath)
        videoView.tag = videoPath
        videoView.start()
        ibtVideoDelete.setOnClickListener {
            hideVideo()
        }
        ivPlayVideo.setOnClickListener {
            videoView.start()
            ivPlayVideo.visibility = View.INVISIBLE
        }
        // Shows the play button again once playback ends, so the user can replay.
        videoView.setOnCompletionListener {
            ivPlayVideo.visibility = View.VISIBLE
        }
    }

    // Clearing the tag makes attemptSend treat the post as having no video.
    private fun hideVideo() {
        videoView.stopPlayback()
        videoView.tag = null
        videoViewFl.visibility = View.GONE
        ivPlayVideo.visibility = View.GONE
        ibtVideoDelete.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == Activity.RESULT_OK) {
            handlePickAvatar(data!!)
        }
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            val result = PhotoPickerHelper.getResult(data)
            // The video picker is limited to one item, so only the first result is used.
            val baseMedia = result[0]
            val path = baseMedia.getPath()
            showVideo(path)
        }
        if (requestCode==222&&resultCode== Activity.RESULT_OK){
            // Takes the selection state straight from SelectBabyActivity.selectMap, replacing the
            // list built in loadData.
            classList=SelectBabyActivity.selectMap
            // Collects space-prefixed names. For example, selecting two whole-school placeholders
            // gives " ClassA ClassB", because placeholders carry class names.
            var content=""
            var isAllSchool=false
            // Mirrors attemptSend's two-pass logic, so the summary lists the same recipients that
            // will be sent.
            if (classList[0].kindergartenClassNo?.baby!=null){
                for (baby in classList[0].kindergartenClassNo?.baby!!) {
                    if (baby?.isSelect ?: false) {
                        isAllSchool=true
                        content+=" "+baby!!.name
                    }
                }
            }
            if (!isAllSchool){
                for (classItem in classList) {
                    if (classItem.id!=null&&classItem.id==0){
                        continue
                    }
                    for (baby in classItem.kindergartenClassNo?.baby ?: continue) {
                        if (baby?.isSelect ?: false) {
                            content+=" "+baby!!.name
                        }
                    }
                }
            }
            tvSendRange.text=content

        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the video after returning to the screen, since onStop stops its playback.
        if (videoView.visibility == View.VISIBLE) {
            videoView.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Releases video playback whenever the screen is no longer visible.
        videoView.stopPlayback()
    }
}

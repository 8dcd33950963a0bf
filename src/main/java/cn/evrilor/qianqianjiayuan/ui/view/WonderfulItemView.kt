/*
 * Fills one inflated layout from either a Dynamic or a Wonderful record, showing the avatar, name,
 * relative time and text. Each fill method guesses from the media URL's file extension whether it
 * is a video. If it is, the item shows a snapshot cover that opens VideoPlayActivity; otherwise it
 * shows image slots in a grid, each opening a photo preview. Both fill methods set the visibility
 * of the cover, play icon and grid on every call, so a view filled once as video and later as
 * images shows the right parts.
 */
package cn.evrilor.qianqianjiayuan.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.support.constraint.ConstraintLayout
import cn.evrilor.data.rx.baby.Dynamic
import cn.evrilor.data.rx.baby.Wonderful
import cn.evrilor.libOss.photo.PhotoPickerHelper
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.TimeTools
import cn.evrilor.qianqianjiayuan.ui.wonderful.VideoPlayActivity
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_powerful.view.*
import java.net.URLConnection
import java.util.Date

class WonderfulItemView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view; every
     * constructor calls this, and the synthetic view references used below rely on it.
     */
    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_powerful, this, true)
    }

    fun showDynamic(bean: Dynamic) {
        Glide.with(ivAvatar)
                .load(bean.baby?.avatarFull)
                .placeholder(R.drawable.default_avatar)
                .into(ivAvatar)
        tvName.text = bean.baby?.name
        tvContent.text = bean.content ?: ""
        // A null createTime becomes Date(0), the epoch.
        tvTime.text = TimeTools.getTimeStringAutoShort2(Date(bean.createTime ?: 0), true)
        // The six slots in display order; for a dynamic only ivOne is ever shown.
        val arrayList = arrayListOf(ivOne, ivTwo, ivThree, ivFour, ivFine, ivSix)
        // A null imageFull becomes an empty string, which has no extension and so takes the image
        // branch.
        if (isVideoFile(bean.imageFull ?: "")) {
            videoViewCover.visibility = View.VISIBLE
            ivPlayVideo.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            val imageFull = bean.imageFull ?: ""

            // OSS video snapshot serves as the cover image
            Glide.with(videoViewCover)
                    .load("${imageFull}?x-oss-process=video/snapshot,t_100,f_jpg,w_0,h_0,m_fast,ar_auto")
                    .placeholder(R.color.common_background)
                    .into(videoViewCover)

            // The listener is replaced on each call, so a tap always plays the URL from the latest
            // fill.
            videoViewCover.setOnClickListener {
                VideoPlayActivity.open(context, imageFull)
            }
        } else {
            // A view that showed a video before shows the image grid again.
            videoViewCover.visibility = View.GONE
            tabLayout.visibility = View.VISIBLE
            for (imageView in arrayList) {
                imageView.visibility = View.GONE
            }
            ivOne.visibility = View.VISIBLE
            ivOne.setOnClickListener {
                // The preview gets a one-item list, opened at position 0.
                PhotoPickerHelper.preViewPhoto(it.context as Activity, arrayListOf(bean.imageFull), 0)
            }
            Glide.with(ivOne)
                    .load(bean.imageFull)
                    .placeholder(R.drawable.default_image_2)
                    .into(ivOne)

            // INVISIBLE keeps the play icon's layout space, unlike the GONE used in showData.
            ivPlayVideo.visibility = View.INVISIBLE
        }

    }

    fun isVideoFile(filePath: String): Boolean {
        // The guess uses only the name's extension: "clip.mp4" gives "video/mp4" and returns true,
        // "a.jpg" gives "image/jpeg" and returns false, and an unknown extension gives null and
        // returns false.
        val mimetype = URLConnection.guessContentTypeFromName(filePath)
        return mimetype != null && mimetype.startsWith("video")
    }

    fun showData(wonderful: Wonderful) {

        ivPlayVideo.visibility = View.GONE

        Glide.with(ivAvatar)
                .load(wonderful.user?.avatarFull)
                .placeholder(R.drawable.default_avatar)
                .into(ivAvatar)
        tvName.text = wonderful.user?.nickName
        tvTime.text = TimeTools.getTimeStringAutoShort2(Date(wonderful.createTime ?: 0), true)
        tvContent.text = wonderful.content

        val arrayList = arrayListOf(ivOne, ivTwo, ivThree, ivFour, ivFine, ivSix)
        // All slots are hidden first, so slots past the current image count do not keep images
        // from an earlier fill.
        for (image in arrayList) {
            image.visibility = View.INVISIBLE
        }
        val strList = ArrayList<String>()
        wonderful.wonderfulImageList?.forEach {
            // Null entries become empty strings, so strList stays index-aligned with
            // wonderfulImageList and the preview opens at the tapped image.
            strList.add(it?.imageUrlFull ?: "")
        }

        // Only the first entry decides video mode; when it is a video, the other entries are not
        // shown.
        if (strList.size > 0 && isVideoFile(strList[0])) {
            videoViewCover.visibility = View.VISIBLE
            ivPlayVideo.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            val url = strList[0]

            // OSS video snapshot serves as the cover image
            Glide.with(videoViewCover)
                    .load("${url}?x-oss-process=video/snapshot,t_100,f_jpg,w_0,h_0,m_fast,ar_auto")
                    .placeholder(R.color.common_background)
                    .into(videoViewCover)

            videoViewCover.setOnClickListener {
                VideoPlayActivity.open(context, url)
            }
        } else {
            videoViewCover.visibility = View.GONE
            ivPlayVideo.visibility = View.GONE
            tabLayout.visibility = View.VISIBLE
            // A null list hides the grid and ends the fill early.
            val wonderfulImages = wonderful.wonderfulImageList ?: run {
                tabLayout.visibility = View.GONE
                return
            }
            if (wonderfulImages.size == 0) {
                tabLayout.visibility = View.GONE
            } else {
                tabLayout.visibility = View.VISIBLE
                // More than three images need the second row; with four images, ivOne to ivFour
                // are shown and the second row is visible.
                if (wonderfulImages.size > 3) {
                    tableRowTwo.visibility = View.VISIBLE
                } else {
                    tableRowTwo.visibility = View.GONE
                }
                // Image i fills slot i, and tapping it previews the whole strList starting at
                // position i.
                wonderfulImages.forEachIndexed { index, wonderfulImage ->
                    arrayList[index].visibility = View.VISIBLE
                    arrayList[index].setOnClickListener {
                        PhotoPickerHelper.preViewPhoto(it.context as Activity, strList, index)
                    }
                    Glide.with(arrayList[index])
                            .load(wonderfulImage?.imageUrlFull)
                            .placeholder(R.color.common_background)
                            .into(arrayList[index])
                }
            }
        }
    }
}

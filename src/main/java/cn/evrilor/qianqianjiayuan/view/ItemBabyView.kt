/*
 * A list row that inflates item_baby into itself and shows one of three states in the same child
 * views: an "add" prompt, a baby's profile or a family member's contact. Each of showEmpty,
 * showBaby and showFamily sets the visibility of the add text, name and detail views itself, so
 * the last call made decides what the row shows. The avatar image is loaded by Glide, with a
 * placeholder drawable.
 */
package cn.evrilor.qianqianjiayuan.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import cn.evrilor.base.util.StringUtils
import cn.evrilor.data.rx.account.User
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.CommonHelper
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_baby.view.*
import java.util.Date

/**
 * 宝贝栏目
 */
class ItemBabyView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * The init block inflates straight away, so the synthetic child views (tvName, ivAvatar and
     * the rest) exist before any setter or show method reads them.
     */
    init {
        init(context)
    }

    fun init(context: Context?) {
        // Passing attachToRoot as true adds the layout's views as children of this
        // ConstraintLayout, which is where the synthetic accessors look them up by id.
        LayoutInflater.from(context).inflate(R.layout.item_baby, this, true)
    }

    fun setName(name: String) {
        tvName.text = name
    }

    /**
     * INVISIBLE hides the profile views but keeps their space, so the row keeps its size while
     * only the add text shows.
     */
    fun showEmpty() {
        tvAdd.visibility = View.VISIBLE
        tvName.visibility = View.INVISIBLE
        tvDetail.visibility = View.INVISIBLE
        ivGender.visibility = View.INVISIBLE
        tvAge.visibility = View.INVISIBLE
        ivAvatar.setImageResource(R.drawable.img_mine_default_head_portrait)
    }

    /**
     * Changes only the text; showEmpty is what makes tvAdd visible.
     */
    fun setEmptyText(text: String) {
        tvAdd.text = text
    }

    fun showBaby(baby: Baby?) {
        this.tvAdd.visibility = View.INVISIBLE
        this.tvName.visibility = View.VISIBLE
        this.tvDetail.visibility = View.VISIBLE
        this.ivGender.visibility = View.VISIBLE
        this.tvAge.visibility = View.VISIBLE
        this.tvName.text = baby?.name


        Glide.with(this.ivAvatar)
                .load(baby?.avatarFull)
                .placeholder(R.drawable.default_avatar)
                .into(this.ivAvatar)


        // A null baby also takes this branch, so the detail line shows the fallback text.
        if (baby?.kindergarten == null) {
            this.tvDetail.text = baby?.kindergartenClassNo?.name ?: "未安排班级"
        } else {
            val className = baby.kindergartenClassNo?.name
            // isEmpty is true for both a null and an empty class name; either way only the
            // kindergarten name is shown.
            if (TextUtils.isEmpty(className)) {
                this.tvDetail.text = baby.kindergarten?.name.toString()
            } else {
                var kindergartenName = baby.kindergarten?.name ?: ""
                // Names longer than 10 characters keep their first 8 plus "…": a 12-character name
                // becomes 9 characters, while one of 9 or 10 stays whole.
                if (kindergartenName.length > 10) {
                    kindergartenName = kindergartenName.subSequence(0, 8).toString() + "…"
                }
                this.tvDetail.text = kindergartenName + " | " + (baby.kindergartenClassNo?.name
                        ?: "未安排班级")
            }
        }

        when (baby?.gender) {
            1 -> {
                this.ivGender.visibility = View.VISIBLE
                this.ivGender.setImageResource(R.drawable.ic_boy)
            }
            2 -> {
                this.ivGender.visibility = View.VISIBLE
                this.ivGender.setImageResource(R.drawable.ic_girl)
            }
            else -> {
                // GONE, unlike INVISIBLE, removes the icon's space from the layout when gender is
                // neither 1 nor 2.
                this.ivGender.visibility = View.GONE
            }
        }
        // Date(Long) reads the value as epoch milliseconds, and a missing birthday or 0 hides the
        // age.
        val birthday = baby?.birthday ?: 0L
        if (birthday > 0) {
            this.tvAge.text = "${StringUtils.getAgeByBirth(Date(birthday))} 岁"
            this.tvAge.visibility = View.VISIBLE
        } else {
            this.tvAge.visibility = View.GONE
        }

    }

    /**
     * Reuses the detail line for a masked phone number; ivGender is made visible but its image is
     * not set here.
     */
    fun showFamily(user: User) {
        tvAdd.visibility = View.INVISIBLE
        tvName.text = (user.nickName ?: "")
        tvName.visibility = View.VISIBLE
        tvDetail.visibility = View.VISIBLE
        ivGender.visibility = View.VISIBLE

        Glide.with(this.ivAvatar)
                .load(user.avatarFull)
                .placeholder(R.drawable.default_avatar)
                .into(this.ivAvatar)

        this.tvAge.visibility = View.INVISIBLE

        val mobile = user.mobile
        if (TextUtils.isEmpty(mobile)) {
            tvDetail.text = "尚未设置手机号码"
        } else {
            tvDetail.text = CommonHelper.hidePhone(mobile ?: "     ")
        }

    }
}

/*
 * Builds a header bar with a left icon button, a title, and an avatar-and-name area that shows
 * either a baby (showData) or a teacher's class (showClass). showClass starts a kindergarten
 * lookup and keeps its Disposable in kindergartenRequest. Each later showClass call disposes it,
 * and so does detaching from the window, so a late reply for an earlier class never overwrites the
 * title.
 */
package cn.evrilor.qianqianjiayuan.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.support.constraint.ConstraintLayout
import cn.evrilor.data.rx.baby.TeacherClass
import cn.evrilor.data.rx.baby.UserBaby
import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.R
import com.bumptech.glide.Glide
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.item_main_head.view.*

class SelectBabyHeadView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    // The kindergarten request of the last showClass, dropped when the view is rebound or detached.
    var kindergartenRequest: Disposable? = null

    // Inflates with attachToRoot true so the layout's views become children of this view. Every
    // constructor calls this, and the synthetic view properties used below depend on it having
    // run.
    fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_main_head, this, true)
    }

    fun showBackButton(listener: View.OnClickListener) {
        ibtLogo.setImageResource(R.drawable.ic_arrow_left_return_white)
        ibtLogo.setOnClickListener(listener)
    }

    fun hideLogo() {
        ibtLogo.visibility = View.INVISIBLE
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun showData(userBaby: UserBaby?) {
        // Null hides the avatar and name with INVISIBLE, which keeps their space, whereas hideName
        // and showClass use GONE.
        if (userBaby == null) {
            btnHeadName.visibility = View.INVISIBLE
            ivHeadAvatar.visibility = View.INVISIBLE
        } else {
            btnHeadName.visibility = View.VISIBLE
            ivHeadAvatar.visibility = View.VISIBLE

            Glide.with(ivHeadAvatar)
                    .load(userBaby.baby?.avatarFull ?: "")
                    .placeholder(R.drawable.default_avatar)
                    .into(ivHeadAvatar)
            btnHeadName.setText(userBaby.baby?.name)
        }
    }

    fun setItemBackgroundResource(res: Int) {
        csHeadLayout.setBackgroundResource(res)
    }

    fun setNameListner(listener: View.OnClickListener) {
        ivHeadAvatar.setOnClickListener(listener)
        btnHeadName.setOnClickListener(listener)
    }

    fun hideName() {
        ivHeadAvatar.visibility = View.GONE
        btnHeadName.visibility = View.GONE
    }

    fun showClass(teacherClass: TeacherClass?) {
        // The old request is disposed first on every call, including a null class, so only the
        // newest class's lookup can still set the title.
        kindergartenRequest?.dispose()
        if (teacherClass == null) {
            ivHeadAvatar.visibility = View.GONE
            btnHeadName.visibility = View.GONE
        } else {
            // In class mode only the class name is shown, and the avatar stays hidden.
            ivHeadAvatar.visibility = View.GONE
            btnHeadName.visibility = View.VISIBLE
            btnHeadName.setText(teacherClass.kindergartenClassNo?.name)

            // The title shows the class's kindergarten name, or the app name if it can't be loaded
            kindergartenRequest = KindergartenRepository.getKindergarten(teacherClass.kindergartenClassNo?.kindergartenId ?: 0)
                    ?.subscribe(Consumer {
                        if (tvTitle == null) return@Consumer
                        // Only the first entry of the reply is used. An empty list falls back to
                        // the app name, as does an error below.
                        if (it.data.list.size > 0) tvTitle.text = (it.data.list[0] as Kindergarten).name
                        else tvTitle.text = tvTitle.context.getString(R.string.app_name)
                    }, Consumer {
                        if (tvTitle == null) return@Consumer
                        tvTitle.text = tvTitle.context.getString(R.string.app_name)
                    })
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing here stops a reply from touching the title after the view has left the window.
        kindergartenRequest?.dispose()
        super.onDetachedFromWindow()
    }
}

/*
 * Runs a form for binding a baby by number. The user picks a parent role from a single-choice
 * dialog and types a baby number, and each non-empty edit queries BabyRepository and shows the
 * matched school and name. The fragment never submits anything itself: its host reads addBabyData,
 * which checks the three inputs and fills one shared AddBaby. A styled prompt line opens the
 * kindergarten application screen.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.evrilor.base.base.BaseFragment
import cn.evrilor.data.rx.baby.AddBaby
import cn.evrilor.data.rx.baby.Baby
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast
import cn.evrilor.qianqianjiayuan.ui.kindergarten.apply.KindergartenApplyActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_base_bind_baby.*

class BaseBindBabyFragment : BaseFragment() {
    // Labels for the parent dialog, loaded in onViewCreated before initView sets the listener.
    // addBabyData reads R.array.type_value by the same index, so both arrays need entries at each
    // position.
    lateinit var array: Array<String>
    // -1 means no parent chosen yet. It is also passed as the dialog's checked item, where -1
    // leaves no row checked.
    var selectIndex = -1
    // One instance for the fragment's life. addBabyData mutates and returns this same object on
    // each valid read, so every caller holds the same reference.
    val addBaby = AddBaby(null, null, null, null, null, null, null, null, null, null)
    var lookup: Disposable? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_base_bind_baby, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        array = resources.getStringArray(R.array.type)

        initView()
        initHead()
    }

    private fun initView() {
        btnSelectParent.setOnClickListener {
            AlertDialog.Builder(context!!)
                    .setTitle("请选择")
                    .setSingleChoiceItems(array, selectIndex) { di, i ->
                        btnSelectParent.text = array[i]
                        // Picking row 2, for example, shows array[2] on the button and stores 2.
                        // addBabyData later turns that into type_value[2].
                        selectIndex = i
                        di.dismiss()
                    }.show()
        }
        edtBabyId.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val babyNo = edtBabyId.text.toString()
                if (!TextUtils.isEmpty(babyNo)) {
                    // Every non-empty edit starts a new lookup and drops the one before, so an
                    // older reply never fills the fields. An emptied field starts none and leaves
                    // the earlier school and name shown.
                    lookup?.dispose()
                    lookup = BabyRepository.getBabyWithBabyNo(babyNo)
                            ?.subscribe({ bean ->
                                val babyCount = bean?.data?.list?.size ?: 0
                                // The first match fills the fields. No match or an error clears
                                // both, so the name check in addBabyData rejects the number.
                                if (babyCount > 0) {
                                    // Only the first result is used, cast to Baby. A missing
                                    // kindergarten or school name shows as empty text.
                                    edtSchoolName.text = (bean?.data?.list?.get(0) as Baby).kindergarten?.name ?: ""
                                    edtName.text = (bean?.data?.list?.get(0) as Baby).name
                                } else {
                                    edtSchoolName.text = ""
                                    edtName.text = ""
                                }
                            }, { e ->
                                edtSchoolName.text = ""
                                edtName.text = ""
                            })
                    addDisposable(lookup)
                }
            }
        })
        // The click listener covers the whole text view, not only the coloured span.
        tvApply.text = protocolFontStyle
        tvApply.setOnClickListener {
            startActivity(Intent(context, KindergartenApplyActivity::class.java))
        }
    }

    private fun initHead() {
    }

    // Checks run in order: number entered, parent chosen, name filled by a lookup. The first
    // failure toasts and returns null. For example, a typed number with no match leaves the name
    // empty and gives "宝宝编号不对". On success, both babyNumbering and babyNo get the typed number.
    val addBabyData: AddBaby?
        get() {
            if (TextUtils.isEmpty(edtBabyId.text.toString())) {
                toast("请输入宝宝编号");
                return null
            }
            if (selectIndex == -1) {
                toast("请选择家长信息");
                return null
            }
            if (TextUtils.isEmpty(edtName.text.toString())) {
                toast("宝宝编号不对");
                return null
            }
            addBaby.babyNumbering = edtBabyId.text.toString();
            addBaby.babyNo = edtBabyId.text.toString();
            addBaby.parent = resources.getStringArray(R.array.type_value)[selectIndex]
            return addBaby
        }

    // Builds a new builder on each read. The range 15 to 19 is end-exclusive, so the four
    // characters 申请入驻 get the orange colour and underline.
    val protocolFontStyle: SpannableStringBuilder
        get() {
            val protocol = SpannableStringBuilder()
            protocol.append("如果园区没有加入本平台，请选择申请入驻，平台将联系园区。（选择跳过将以游客身份登录）")
            protocol.setSpan(ForegroundColorSpan(Color.parseColor("#ff5e00")), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            protocol.setSpan(UnderlineSpan(), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return protocol
        }
}

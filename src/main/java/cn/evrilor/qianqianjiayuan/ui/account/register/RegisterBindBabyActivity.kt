/*
 * A registration step screen that takes a Register, sent as JSON in its launch intent, and asks
 * for a kindergarten id, class id and baby name, looking up the kindergarten name as the id is
 * typed. "Next" checks the fields, asks BabyRepository whether such a baby exists, attaches a
 * RegisterBaby to the register and opens RegisterBabyInfoActivity with request code 120. When that
 * screen returns RESULT_OK, the result is passed up and this screen closes. "Skip" submits the
 * register unchanged through UserRepository and closes on success. Every subscription goes to
 * addDisposable, and gardenLookup holds the latest name lookup.
 */
package cn.evrilor.qianqianjiayuan.ui.account.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.account.Register
import cn.evrilor.data.rx.account.RegisterBaby
import cn.evrilor.data.rx.account.UserRepository
import cn.evrilor.data.rx.baby.BabyRepository
import cn.evrilor.data.rx.kindergarten.Kindergarten
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_register_bind_baby.*

@Deprecated("不再使用")
class RegisterBindBabyActivity : BaseHeadActivity() {

    // Filled in onCreate from the "data" extra, so it is set before any header button can call
    // attemptSkip or attemptNext, which both read it.
    lateinit var register: Register
    // Null until the first lookup starts; afterwards it holds the most recent lookup, which the
    // next text change disposes.
    var gardenLookup: Disposable? = null

    companion object {
        fun getOpenIntent(
            context: Context,
            register: Register
        ): Intent {
            val intent = Intent(context, RegisterBindBabyActivity::class.java)
            // onCreate reads the JSON back under this same "data" key.
            intent.putExtra("data", GsonUtil.objectToJson(register))
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_bind_baby)

        register =
            GsonUtil.jsonToBean(intent.getStringExtra("data"), Register::class.java)

        initView()
        initHead()
    }

    private fun initView() {
        // 园区ID
        ipGardenId.setLabel("园区ID")
        ipGardenId.setHint("请输入园区ID")
        ipGardenId.editText.inputType = InputType.TYPE_CLASS_NUMBER

        // 园区名称
        ipGardenName.setLabel("园区名称")
        ipGardenName.setHint("园区名称（不需要输入）")

        // 班级ID
        ipClassId.setLabel("班级ID")
        ipClassId.setHint("请输入班级ID")
        ipClassId.editText.inputType = InputType.TYPE_CLASS_TEXT

        // 宝宝全名
        ipBabyName.setLabel("宝宝全名")
        ipBabyName.setHint("请输入孩子全名")
        ipBabyName.editText.inputType = InputType.TYPE_CLASS_TEXT

        // Only the lookup callbacks write this field, and attemptNext treats it being empty as an
        // invalid kindergarten id.
        ipGardenName.editText.isEnabled = false

        ipGardenId.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val id = ipGardenId.editText.text.toString()
                // Only the lookup of the id as it now stands may answer.
                gardenLookup?.dispose()
                // An empty id starts no lookup, so the name field keeps whatever the last lookup
                // wrote; an id too long for a number clears the name, as no kindergarten has it.
                if (!TextUtils.isEmpty(id)) {
                    // The field takes digits only, but a long entry such as "99999999999" is too
                    // big for an Int, so it gives null.
                    val gardenId = id.toIntOrNull()
                    if (gardenId == null) {
                        ipGardenName.editText.setText("")
                        return
                    }
                    gardenLookup = KindergartenRepository.getKindergarten(gardenId)
                        ?.subscribe(
                            Consumer {
                                // A missing response body, a missing list or an empty list all
                                // count as size 0, which clears the name.
                                val size = it?.data?.list?.size ?: 0
                                if (size > 0) {
                                    // Only the first match supplies the name; a null name is shown
                                    // as empty text.
                                    ipGardenName.editText.setText((it?.data?.list?.get(0) as Kindergarten).name ?: "")
                                } else {
                                    ipGardenName.editText.setText("")
                                }
                            },
                            Consumer {
                                // On a failed lookup the name is cleared, so a name left from an
                                // earlier id cannot pass the check in attemptNext.
                                ipGardenName.editText.setText("")
                            })
                    addDisposable(gardenLookup)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun initHead() {
        baseHeadView.showBackButton(View.OnClickListener {
            //返回上个界面
            finish()
        })
        baseHeadView.showTitle("绑定园区信息")
        baseHeadView.showHeadRightButton("下一步", View.OnClickListener {
            attemptNext()
        })
        baseHeadView.showHeadLeftButton("跳过", View.OnClickListener {
            attemptSkip()
        })
        tvTips.setOnClickListener {
        }
    }

    private fun attemptSkip() {
        // showProgressDialog gets both the subscription and the message. Each callback dismisses
        // the dialog itself.
        showProgressDialog(
            UserRepository.register(register)
                ?.subscribe(
                    Consumer {
                        dismissProgressDialog();
                        toast("注册成功");
                        // RESULT_OK tells the caller that registration finished here, without the
                        // baby step.
                        setResult(Activity.RESULT_OK)
                        finish()
                    },
                    Consumer {
                        dismissProgressDialog();
                        toast(it.message);
                    }
                ), "正在提交…"
        )
    }

    private fun attemptNext() {
        val kindergartenId = ipGardenId.editText.text.toString()
        val kindergartenName = ipGardenName.editText.text.toString()
        val classId = ipClassId.editText.text.toString();
        val babyName = ipBabyName.editText.text.toString()

        // An empty name means no lookup has matched the current id. For example, a long id that
        // failed to parse has cleared the field.
        if (TextUtils.isEmpty(kindergartenId) || TextUtils.isEmpty(kindergartenName)) {
            toast("请输入正确的园区 id");
            return
        }
        if (TextUtils.isEmpty(classId)) {
            toast("请输入班级 id");
            return
        }
        if (TextUtils.isEmpty(babyName)) {
            toast("请输入宝宝全名");
            return
        }

        // kindergartenId has passed the name check. An id too long for an Int clears the name, so
        // it is stopped at that check before toInt runs.
        addDisposable(
            BabyRepository
                .getBaby(
                    classId,
                    kindergartenId.toInt(),
                    name = babyName
                )
                ?.subscribe(
                    Consumer {
                        // Any match at all is enough. The RegisterBaby holds only the three typed
                        // values, and every other field stays null.
                        if (it.data.list.size>0){
                            val baby = RegisterBaby(
                                kindergartenNo = kindergartenId,
                                classNumbering = classId,
                                name = babyName,
                                avatar = null, birthday = null, babyNo = null, classNoId = null, gender = null, parentIdentity = null
                            )
                            // If userApiPost is null, no baby is attached, but the next screen
                            // still opens.
                            register.userApiPost?.baby = baby

                            // 补充宝宝相关信息
                            startActivityForResult(
                                RegisterBabyInfoActivity.getOpenIntent(
                                    this, register
                                ), 120
                            );
                        }else{
                            toast("没有对应的宝宝，请确定信息无误")
                        }
                    },
                    Consumer {
                        toast(it.message)
                    }
                )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 120 is the request code used in attemptNext. Any other result, such as the user pressing
        // back, leaves this screen open for edits.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}

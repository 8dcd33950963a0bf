/*
 * Shows a single Dynamic in a detail view. open serializes the item to JSON under the "data"
 * extra, and onCreate parses it back before any view reads it. Starting this screen without that
 * extra leaves nothing to parse. The header has a blank title and a back button that closes the
 * screen.
 */
package cn.evrilor.qianqianjiayuan.ui.baby.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.baby.Dynamic
import cn.evrilor.qianqianjiayuan.R

import kotlinx.android.synthetic.main.activity_dynamic_wonderfull_detail.*

/**
 * 详情
 */
class DynamicWonderfulDetailActivity : BaseHeadActivity() {

    lateinit var dynamic: Dynamic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_wonderfull_detail)
        // This has to run before initView because dynamic is lateinit.
        dynamic = GsonUtil.jsonToBean(intent.getStringExtra("data"), Dynamic::class.java)
        initView()
        initHead()
    }


    private fun initView() {
        wonderfulView.showDynamic(dynamic)
    }


    private fun initHead() {
        baseHeadView.showTitle("")
        baseHeadView.showBackButton(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

    companion object {

        /**
         * The item travels as a JSON string, so the key "data" here must match the one read in
         * onCreate.
         */
        fun open(context: Context, dynamic: Dynamic) {
            val intent = Intent(context, DynamicWonderfulDetailActivity::class.java)
            intent.putExtra("data", GsonUtil.objectToJson(dynamic))
            context.startActivity(intent)
        }
    }

}

/*
 * Shows the detail screen for one news item. open serializes the News to JSON under the "data"
 * extra, and onCreate parses it back to render its content in a web view, along with the title and
 * formatted time. onCreate then sets up a header with a back button and a collect button. The
 * collect button sends the item's id through NewsRepository and toasts either success or the error
 * message.
 */
package cn.evrilor.qianqianjiayuan.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.evrilor.base.base.BaseHeadActivity
import cn.evrilor.base.util.DateUtils
import cn.evrilor.base.util.GsonUtil
import cn.evrilor.data.rx.news.CollectNewsRequest
import cn.evrilor.data.rx.news.News
import cn.evrilor.data.rx.news.NewsRepository
import cn.evrilor.dingding.edu.WebViewUtils
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.toast

import kotlinx.android.synthetic.main.activity_news_detail.*

class NewsDetailActivity : BaseHeadActivity() {

    // Assigned only in initViews, which onCreate runs before initHeader, so the collect click
    // always finds it set.
    lateinit var news: News

    companion object {
        fun open(context: Context, news: News) {
            var intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("data", GsonUtil.objectToJson(news))
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        initViews()
        initHeader()
    }

    private fun initViews() {
        // The "data" key and the JSON form must match what open writes.
        news = GsonUtil.jsonToBean(intent.getStringExtra("data"), News::class.java)
        WebViewUtils.openWithoutBody(webView, news.content)
        tvTitle.text = news.title
        tvTime.text = DateUtils.formatDataTime(news.createTime ?: 0L)
    }

    private fun initHeader() {
        baseHeadView.showTitle("资讯详情")
        baseHeadView.showBackButton(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        baseHeadView.showHeadRightButton("收藏", object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With ?. no request is subscribed when collectNews returns null; addDisposable
                // keeps the subscription with the activity.
                addDisposable(NewsRepository.collectNews(CollectNewsRequest(news.id))
                        ?.subscribe({
                            toast("收藏成功")
                        }, {
                            toast(it.message)
                        }))
            }
        })
    }

}

/*
 * Plays one video from a URL passed through the intent. open packs the URL into the intent.
 * onCreate routes it through the HttpProxyCacheServer from BBApplication, starts looping playback
 * and attaches a MediaController. onDestroy stops the player.
 */
package cn.evrilor.qianqianjiayuan.ui.wonderful

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController

import cn.evrilor.qianqianjiayuan.BBApplication
import cn.evrilor.qianqianjiayuan.R

import com.danikula.videocache.HttpProxyCacheServer

import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : AppCompatActivity() {


    companion object {
        /**
         * open stores the address under the "url" extra key, which onCreate reads back, so both
         * sides must keep the same key.
         */
        fun open(context: Context, url: String) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        val url = intent.getStringExtra("url")
        val proxy: HttpProxyCacheServer = BBApplication.Companion.instance.getProxy(this)
        // The view is given the proxy's URL for the address rather than the address itself, so
        // playback goes through the cache server.
        videoView.setVideoPath(proxy.getProxyUrl(url))

        videoView.start()

        // Looping is turned on once the player is prepared, and the completion listener also
        // restarts playback.
        videoView.setOnPreparedListener {
            it.isLooping = true
        }
        videoView.setOnCompletionListener {
            videoView.start()
        }

        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)

        ibtBack.setOnClickListener { finish() }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback when the activity is destroyed.
        videoView.stopPlayback()
    }


}

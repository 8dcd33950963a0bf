package cn.evrilor.dingding.edu

import android.webkit.WebView

/**
 * Shows the server's HTML fragments (articles, notices, introductions) in a WebView.
 */
object WebViewUtils {

    /**
     * Wraps content, an HTML fragment without html/head/body, in a UTF-8 page sized to the
     * device, with images no wider than the screen, and loads it. Null shows an empty page.
     */
    fun openWithoutBody(webView: WebView, content: String?) {
        val html = "<html><head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width:100%;height:auto;}body{margin:12px;word-wrap:break-word;}</style>" +
                "</head><body>" + (content ?: "") + "</body></html>"
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}

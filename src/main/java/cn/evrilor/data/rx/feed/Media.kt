/*
 * Holds one media item's rank, title, type and URI; each may be null.
 */
package cn.evrilor.data.rx.feed

data class Media(
        val rank: Int?,
        val title: String?,
        val type: Int?,
        val uri: String?
)

/*
 * Nullable fields that describe one media entry, with a rank, a type and two URI forms.
 */
package cn.evrilor.data.rx.news

data class Media constructor(
        val createTime: String?,
        val id: Int?,
        val rank: Int?,
        val title: String?,
        val type: Int?,
        val uri: String?,
        val uriFull: String?
)

/*
 * Holds the body for creating a feed; the three-argument constructor builds a text-only post with
 * the cover and video fields left null.
 */
package cn.evrilor.data.rx.feed

data class FeedCreateRequest(
        val content: String?,
        val coverImage: String?,
        val plazaId: Int?,
        val title: String?,
        val video: String?,
        val videoDuration: Int?,
        val videoSize: Int?
) {

    constructor(plazaId: Int, title: String, content: String) : this(content, null, plazaId, title, null, null, null)

}

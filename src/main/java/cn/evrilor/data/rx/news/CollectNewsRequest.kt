/*
 * Body that NewsApi.collectNews posts, holding the id of the news to collect.
 */
package cn.evrilor.data.rx.news

data class CollectNewsRequest constructor(
        val newsId :Int?
)

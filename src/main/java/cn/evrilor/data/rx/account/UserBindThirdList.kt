/*
 * Holds two nullable lists whose elements are both typed WxOauthModel.
 */
package cn.evrilor.data.rx.account

data class UserBindThirdList(
        val qqOauthModelList: List<WxOauthModel>?,
        val wxOauthModelList: List<WxOauthModel>?
)

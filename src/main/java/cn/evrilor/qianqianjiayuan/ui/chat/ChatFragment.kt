package cn.evrilor.qianqianjiayuan.ui.chat

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.evrilor.base.base.BaseFragment
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.helper.EsImHelper
import cn.evrilor.qianqianjiayuan.ui.chat.adapter.ChatContactAdapter
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ChatFragment : BaseFragment() {

    /**
     * Starts off, so only private chats show until a kindergarten value arrives.
     */
    var groupChatSwitch = false //群聊是否开启

    /**
     * 最近会话变化观察者
     */
    val observe: Observer<List<RecentContact>> = Observer { it ->
        loadData()
    }

    /**
     * 观察 NimUserInfo
     */
    val nimUserInfObserve: Observer<List<NimUserInfo>> = Observer { it ->
        loadData()
    }

    // The observers below are kept in fields, as the two above, so that register(false) removes the
    // very objects register(true) added.
    val receiveObserve: Observer<List<IMMessage>> = Observer { t -> loadData() }

    val msgStatusObserve: Observer<IMMessage> = Observer { t -> loadData() }

    val contactDeletedObserve: Observer<RecentContact> = Observer { t -> loadData() }

    val teamDataObserve = object : TeamDataChangedObserver {
        override fun onUpdateTeams(p0: MutableList<Team>?) {
            loadData()
        }

        override fun onRemoveTeam(p0: Team?) {
            loadData()
        }

    }

    val teamMemberObserve = object : TeamMemberDataChangedObserver {
        override fun onUpdateTeamMember(p0: MutableList<TeamMember>?) {
            loadData()
        }

        override fun onRemoveTeamMember(p0: MutableList<TeamMember>?) {
            loadData()
        }

    }

    val adapter = ChatContactAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Paired with register(false) in onDestroy, which removes the same listeners.
        register(true)
        //监听数据变化
        DataCenter.selectKindergarten.observe(this, android.arch.lifecycle.Observer { kindergarten ->
            if (groupChatSwitch != (kindergarten?.groupChatSwitch ?: false)) {
                groupChatSwitch = kindergarten?.groupChatSwitch ?: false
                loadData()
            }
        })
    }

    fun register(enable: Boolean) {

        //最近会话变化观察者
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(observe, enable)
        NIMClient.getService(UserServiceObserve::class.java)
                .observeUserInfoUpdate(nimUserInfObserve, enable)

        /**
         * 消息接收观察者
         */
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserve, enable)

        /**
         * 消息状态变化观察者
         */
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(msgStatusObserve, enable)

        /**
         * 会话列表删除某个会话的观察者
         */
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(contactDeletedObserve, enable)

        //监听群组数据变化
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserve, enable)

        //监听群组成员数据变化
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberObserve, enable)

    }

    /**
     * 刷新界面未读消息提示
     */
    private fun refreshMessageTips() {
        // Adds up only positive unread counts of the shown entries, e.g. 2, 0 and 3 give 5.
        var unreadTotal = 0
        adapter.entities.forEach {
            if (it.unreadCount > 0) {
                unreadTotal += it.unreadCount
            }
        }
        (activity as MainActivity).showMessage(unreadTotal)
    }

    override fun onDestroy() {
        super.onDestroy()
        register(false)
    }

    fun loadData() {
        // Fetches on the io scheduler and delivers on the main thread, since the result updates
        // views.
        addDisposable(EsImHelper.getRecentContacts().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<RecentContact>> { it ->
                    if (it != null && view?.findViewById<FrameLayout>(R.id.flEmpty) != null) {
                        // An empty list shows the placeholder and hides the list. The adapter's
                        // entities are emptied too, so the unread count below drops to 0.
                        if (it.size == 0) {
                            view?.findViewById<FrameLayout>(R.id.flEmpty)?.visibility = View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.INVISIBLE
                            adapter.setEntities(arrayListOf())
                            adapter.notifyDataSetChanged()
                        } else {
                            view?.findViewById<FrameLayout>(R.id.flEmpty)?.visibility = View.INVISIBLE
                            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                            val data = arrayListOf<RecentContact>()
                            // With group chat on, keep P2P and Team sessions. With it off, keep
                            // only P2P. Every other session type is always dropped.
                            it.forEach { contact ->
                                if (groupChatSwitch) {
                                    //开启群聊：保留私聊和群聊
                                    if (contact.sessionType == SessionTypeEnum.P2P || contact.sessionType == SessionTypeEnum.Team) {
                                        data.add(contact)
                                    }
                                } else if (contact.sessionType == SessionTypeEnum.P2P) {
                                    //关闭群聊：只保留私聊
                                    data.add(contact)
                                }
                            }
                            adapter.setEntities(data)
                            adapter.notifyDataSetChanged()
                        }
                        refreshMessageTips()
                    }
                }, Consumer<Throwable> {
                }))
    }

    private fun initView() {
        // view!! holds because this is called from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setListener(object : ChatContactAdapter.Listener {

            override fun onClick(item: RecentContact, position: Int) {
                // Sessions that are neither P2P nor Team do nothing on click.
                if (item.sessionType == SessionTypeEnum.P2P) {
                    NimUIKit.startP2PSession(context, item.contactId)
                } else if (item.sessionType == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(context, item.contactId)
                }
            }

            override fun onLongClick(item: RecentContact, position: Int) {
                AlertDialog.Builder(context!!)
                        .setTitle("删除对话")
                        .setMessage("确定删除改对话？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", { dialog, which ->
                            NIMClient.getService(MsgService::class.java).deleteRecentContact(item)
                            // Reloads so the removed conversation disappears from the list right
                            // away.
                            loadData();
                        }).show()
            }

        })

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can be called before the view exists, so only reload once the
        // RecyclerView is present.
        if (isVisibleToUser && view?.findViewById<RecyclerView>(R.id.recyclerView) != null) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also reloads on every resume, so changes made while paused show up.
        loadData()
    }


}

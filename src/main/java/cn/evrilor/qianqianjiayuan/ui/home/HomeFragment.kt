/*
 * Builds the home screen: a header with title, name button and avatar, a child head fragment above
 * it, and a three-tab pager of news lists. onViewCreated runs initHeadFragment, initView and
 * initData in that order. The header follows the user's role: parents follow
 * DataCenter.selectBaby, while teachers follow DataCenter.selectClass and also fetch the
 * kindergarten name for the title. fragmentList keeps the list pages the pager adapter creates, so
 * refresh() can reload them together with the head fragment.
 */
package cn.evrilor.qianqianjiayuan.ui.home

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.evrilor.base.base.BaseFragment
import cn.evrilor.data.rx.account.AccountRepository
import cn.evrilor.data.rx.kindergarten.KindergartenRepository
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.extension.loadAvatar
import cn.evrilor.qianqianjiayuan.helper.CommonHelper

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {

    // Replaced in initHeadFragment by the one the child manager already holds, if any.
    var headFragment = HomeHeadFragment()
    // Keyed by page position 0 to 2 and filled only inside getItem. FragmentPagerAdapter calls
    // getItem only when the child manager has no fragment for that page, so pages the manager
    // restored itself do not appear here.
    val fragmentList = HashMap<Int, HomeListFragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The head fragment must be added synchronously (commitNow) before initData registers
        // observers. Their show/hide transactions target this fragment. The observers live as long
        // as this view, so a view made again does not add a second set.
        initHeadFragment()
        initView()
        initData()
    }

    private fun initData() {
        // Parents: header shows the selected baby
        DataCenter.selectBaby.observe(viewLifecycleOwner, Observer {
            // Both observers fire for every user, and this role check makes sure only one of them
            // writes the header. For a teacher, this baby observer does nothing.
            if (!CommonHelper.isTeacher()) {
                if (it != null) {
                    btnHeadName.visibility = View.VISIBLE
                    ivHeadAvatar.visibility = View.VISIBLE
                    // A null baby or avatar reaches loadAvatar as an empty string.
                    loadAvatar(ivHeadAvatar, it.baby?.avatarFull ?: "")
                    btnHeadName.text = it.baby?.name
                    // Either a null kindergarten or a null name falls back to the app name.
                    tvTitle.text = it.baby?.kindergarten?.name ?: getString(R.string.app_name)
                    showHeadFragment()
                } else {
                    btnHeadName.visibility = View.INVISIBLE
                    ivHeadAvatar.visibility = View.INVISIBLE
                    tvTitle.text = getString(R.string.app_name)
                    // With no baby selected, parents get the head fragment hidden. The teacher
                    // branch with no class still shows it.
                    hideHeadFragment()
                }
            }
        })

        // Teachers: header shows the selected class and its kindergarten
        DataCenter.selectClass.observe(viewLifecycleOwner, Observer {
            if (CommonHelper.isTeacher()) {
                if (it != null) {
                    btnHeadName.visibility = View.VISIBLE
                    ivHeadAvatar.visibility = View.INVISIBLE
                    btnHeadName.text = it.kindergartenClassNo?.name
                    // The request runs asynchronously, so the title is written only once it
                    // answers, after the head name is already set. A null classNo or
                    // kindergartenId is requested as id 0.
                    addDisposable(
                        KindergartenRepository.getKindergarten(
                            it.kindergartenClassNo?.kindergartenId ?: 0
                        )?.subscribe({
                            // Only the first returned kindergarten is used. An empty list falls
                            // back to the user's own kindergarten name, then to the app name.
                            if (it.data.list.size > 0) {
                                tvTitle.text = it.data.list[0].name
                            } else {
                                tvTitle.text = AccountRepository.getUser().kindergarten?.name
                                        ?: getString(R.string.app_name)
                            }
                        }, {
                            // A failed request uses the same fallback as an empty result, so the
                            // title is never left unset.
                            tvTitle.text = AccountRepository.getUser().kindergarten?.name
                                ?: getString(R.string.app_name)
                        })
                    )
                    showHeadFragment()
                } else {
                    btnHeadName.visibility = View.INVISIBLE
                    ivHeadAvatar.visibility = View.INVISIBLE
                    tvTitle.text = AccountRepository.getUser().kindergarten?.name
                            ?: getString(R.string.app_name)
                    // Teachers keep the head fragment visible even with no class selected.
                    showHeadFragment()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The head content reloads every time this fragment resumes, not only on first creation.
        headFragment.refreshData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can arrive before the view exists. The viewPager check skips the
        // refresh until the layout is inflated.
        if (userVisibleHint && viewPager != null) {
            headFragment.refreshData()
        }
    }

    // Reloads the head and every list page recorded so far. Pages missing from fragmentList are
    // not reloaded.
    fun refresh() {
        headFragment.refreshData()
        for (fragment in fragmentList.entries) {
            fragment.value.loadData()
        }
    }

    private fun initView() {
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                when (position) {
                    0 -> {
                        // Each getItem call creates a new fragment and overwrites the map entry
                        // for that position.
                        fragmentList[0] = HomeListFragment.getFragment("POPULAR")
                        return fragmentList[0]!!
                    }
                    1 -> {
                        fragmentList[1] = HomeListFragment.getFragment("PARENTCHILD")
                        return fragmentList[1]!!
                    }
                    else -> {
                        fragmentList[2] = HomeListFragment.getFragment("MEDICINE")
                        return fragmentList[2]!!
                    }
                }
            }

            override fun getCount(): Int {
                return 3
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> "热门资讯"
                    1 -> "育儿知识"
                    else -> "中医育儿"
                }
            }
        }
        // With three pages, a limit of 3 keeps every page created and attached. Switching tabs
        // therefore does not destroy page views or repeat their onViewCreated load.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)

        btnHeadName.setOnClickListener {
            if (CommonHelper.isTeacher()) {
                // Which picker opens depends on the same role check the observers use.
                CommonHelper.showSelectClassDialog(context!!)
            } else {
                CommonHelper.showSelectBabyDialog(context!!)
            }
        }
    }

    private fun initHeadFragment() {
        // The child manager keeps the head fragment while the view is made again, and restores it
        // after the activity is recreated; that one is reused instead of adding another.
        headFragment = childFragmentManager.findFragmentById(R.id.fragmentHead) as? HomeHeadFragment ?: headFragment
        if (!headFragment.isAdded) {
            childFragmentManager.beginTransaction().add(R.id.fragmentHead, headFragment).commitNow()
        }
        showHeadFragment()
    }

    // Uses commit, not commitNow, so the show is queued and applied after the current call
    // returns.
    internal fun showHeadFragment() {
        childFragmentManager.beginTransaction().show(headFragment).commit()
    }

    private fun hideHeadFragment() {
        childFragmentManager.beginTransaction().hide(headFragment).commit()
    }
}

/*
 * Covers the parent's baby and family screens reached from the Me tab. These include binding,
 * editing and unbinding babies, the bind form's checks, the family list with removal and
 * invitation, a recreated edit screen, and a kindergarten application. Helpers from the user
 * package start the app as a role, find and click views, and read list rows. Results are checked
 * both on screen and in the stub server's tables. Each child screen that returns a result is
 * released with Host.deliverResult before the screen behind it is read again.
 */
package cn.evrilor.qianqianjiayuan.ui.baby

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import cn.evrilor.qianqianjiayuan.DataCenter
import cn.evrilor.qianqianjiayuan.R
import cn.evrilor.qianqianjiayuan.ui.baby.adapter.MyBabyListAdapter
import cn.evrilor.qianqianjiayuan.ui.main.MainActivity
import cn.evrilor.qianqianjiayuan.ui.user.PARENT
import cn.evrilor.qianqianjiayuan.ui.user.click
import cn.evrilor.qianqianjiayuan.ui.user.find
import cn.evrilor.qianqianjiayuan.ui.user.list
import cn.evrilor.qianqianjiayuan.ui.user.meTab
import cn.evrilor.qianqianjiayuan.ui.user.pickImage
import cn.evrilor.qianqianjiayuan.ui.user.row
import cn.evrilor.qianqianjiayuan.ui.user.rows
import cn.evrilor.qianqianjiayuan.ui.user.startAs
import cn.evrilor.qianqianjiayuan.ui.user.tapHeadRight
import cn.evrilor.qianqianjiayuan.ui.user.text
import cn.evrilor.testing.ServerTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.copyWithout
import stubserver.int
import stubserver.json
import stubserver.str
import java.text.SimpleDateFormat

class BabyJobsTest : ServerTest() {

    /**
     * Waits until the list holds the parent's three seeded babies, so later row indexes are
     * stable.
     */
    private fun myBabies(main: MainActivity): Activity {
        click(meTab(main), R.id.btnMyBabyMore)
        return Host.next(main).also { babies -> waitFor("my babies") { names(babies).size == 3 } }
    }

    /**
     * Names come from the adapter's entities rather than from views, so rows that are off screen
     * count too.
     */
    private fun names(babies: Activity) = (list(babies).adapter as MyBabyListAdapter).entities.map { it.baby!!.name }

    private fun bindForm(main: MainActivity): Activity {
        val babies = myBabies(main)
        tapHeadRight(babies)
        return Host.next(babies)
    }

    private fun typeBabyNo(add: Activity, number: String, name: String) {
        add.findViewById<EditText>(R.id.edtBabyId).setText(number)
        // The name field fills from the server once the number is typed. An unknown number leaves
        // it empty, which is what the checks test.
        waitFor("the number's baby") { text(add, R.id.edtName) == name }
    }

    @Test
    fun j15BindEditAndUnbindMyBabies() {
        val babies = myBabies(startAs(PARENT))
        tapHeadRight(babies)
        val add = Host.next(babies)
        // The parent role must be chosen before the bind goes through. The first item ends up
        // stored as FATHER, as checked below.
        click(add, R.id.btnSelectParent)
        Host.clickDialogItem(0)
        typeBabyNo(add, "B0501", "小华")
        assertEquals("星星幼儿园", text(add, R.id.edtSchoolName))
        tapHeadRight(add)
        waitFor("the bind") { Host.lastToast() == "已添加" }
        Host.deliverResult(add)
        // The new baby is appended as the fourth row, which index 3 then edits.
        waitFor("the new row") { names(babies) == listOf("小明", "小红", "小刚", "小华") }
        assertEquals("FATHER", server.store.table("userBabies").last().str("parentIdentity"))

        click(row(babies, 3), R.id.btnEdit)
        val edit = Host.next(babies) as EditBabyActivity
        click(edit, R.id.ivAvatar)
        pickImage(edit)
        // The picked image is uploaded, and the form's avatar becomes a URL under the stub
        // server's OSS address.
        waitFor("the upload") { edit.babyBaseFragment.addBaby.avatar!!.startsWith(server.ossUrl) }
        // DatePickerDialog months are zero-based, so month 8 in the next line is the ninth month,
        // matching the 9 in the parsed expectation.
        click(edit, R.id.btnBirthday)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2020, 8, 1)
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        click(edit, R.id.rabBoy)
        tapHeadRight(edit)
        waitFor("the edit") { Host.lastToast() == "已编辑" }
        Host.deliverResult(edit)
        val baby = server.store.find("babies", 501)!!
        assertEquals(SimpleDateFormat("yyyy-M-d").parse("2020-9-1").time, baby.get("birthday").asLong)
        assertEquals(1, baby.int("gender"))
        assertEquals(edit.babyBaseFragment.addBaby.avatar, baby.str("avatar"))

        // Unbinding the first baby also moves the app-wide selection to the next baby.
        click(row(babies, 0), R.id.btnDelete)
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the unbound row") { names(babies) == listOf("小红", "小刚", "小华") }
        waitFor("the app's babies") { DataCenter.babyList.value!!.map { it.baby!!.name } == listOf("小红", "小刚", "小华") }
        assertEquals("小红", DataCenter.selectBaby.value!!.baby!!.name)
    }

    @Test
    fun bindChecksNumberIdentityAndTheServerRefusesABoundBaby() {
        val add = bindForm(startAs(PARENT))
        // Local checks run in order: missing number, then missing parent role, then unknown
        // number. The last attempt is refused by the server because that baby is already bound.
        tapHeadRight(add)
        assertEquals("请输入宝宝编号", Host.lastToast())
        typeBabyNo(add, "B0500", "小刚")
        tapHeadRight(add)
        assertEquals("请选择家长信息", Host.lastToast())
        click(add, R.id.btnSelectParent)
        Host.clickDialogItem(1)
        typeBabyNo(add, "B9999", "")
        tapHeadRight(add)
        assertEquals("宝宝编号不对", Host.lastToast())
        typeBabyNo(add, "B0001", "小明")
        tapHeadRight(add)
        waitFor("the refusal") { Host.lastToast() == "您已绑定该宝宝" }
    }

    @Test
    fun j16FamilyListRemoveAndInvite() {
        val main = startAs(PARENT)
        val me = meTab(main)
        // The Me tab's family card shows a member before the full list is opened.
        waitFor("the family card") { text(find(me, R.id.myFamilyView), R.id.tvName) == "明明爸爸" }
        click(me, R.id.btnMyFamilyMore)
        val family = Host.next(main)
        waitFor("the family") { rows(family).isNotEmpty() }
        // Each row's text joins the member's views. Removing the only member leaves the empty-list
        // message.
        assertEquals(listOf("明明爸爸 手机尾号0004 删除"), rows(family))
        click(row(family, 0), R.id.btnDelete)
        Host.clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the removal") { Host.lastToast() == "已删除" }
        assertEquals("目前还没添加家长哦", text(family, R.id.base_empty_text))

        tapHeadRight(family)
        val invite = Host.next(family)
        click(invite, R.id.btnType)
        // Choosing the second identity stores MOTHER on the invitation.
        Host.clickDialogItem(1)
        // A seven-digit number is refused locally before anything is shared.
        invite.findViewById<EditText>(R.id.edtPhone).setText("1390000")
        tapHeadRight(invite)
        assertEquals("请输入受邀请人的手机号码", Host.lastToast())
        invite.findViewById<EditText>(R.id.edtPhone).setText("13900000009")
        tapHeadRight(invite)
        // A valid number opens the share chooser, and picking its first item records exactly one
        // invitation row.
        waitFor("the share") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.title?.toString() == "分享「邀请您一起关注小明」到" }
        Host.clickDialogItem(0)
        val invitation = server.store.table("invitations").single()
        assertEquals("13900000009" to "MOTHER", invitation.str("passiveMobile") to invitation.str("parentIdentity"))

        Host.back(invite)
        Host.back(family)
        // With no family left, the card switches to its add prompt once the screens close.
        waitFor("the Me tab's family card") { text(find(me, R.id.myFamilyView), R.id.tvAdd) == "添加宝宝的家人" }
    }

    @Test
    fun theEditScreenShowsOneFormAfterItIsRecreated() {
        val babies = myBabies(startAs(PARENT))
        click(row(babies, 0), R.id.btnEdit)
        // Recreating the edit screen must not add a second form fragment, and the restored form
        // still shows the first baby.
        val edit = Host.recreate(Host.next(babies)) as EditBabyActivity
        assertEquals(listOf(edit.babyBaseFragment), edit.supportFragmentManager.fragments.filterIsInstance<BabyBaseFragment>())
        assertEquals("小明", text(edit, R.id.edtName))
    }

    @Test
    fun aSubordinateMemberMayNotRemoveOthersNorSeeOtherBabiesFamilies() {
        // As the subordinate member, the family list holds one row and its delete button is
        // invisible.
        val main = startAs("13800000004")
        click(meTab(main), R.id.btnMyFamilyMore)
        val family = Host.next(main)
        waitFor("the family") { rows(family) == listOf("明明妈妈 手机尾号0001") }
        assertEquals(View.INVISIBLE, row(family, 0).findViewById<View>(R.id.btnDelete).visibility)
    }

    @Test
    fun j17ApplyForAKindergartenChecksEachField() {
        val add = bindForm(startAs(PARENT))
        click(add, R.id.tvApply)
        val apply = Host.next(add)
        val fields = listOf(
                Triple(R.id.edtName, "请输入园区名称", "彩虹幼儿园"), Triple(R.id.edtAddress, "请输入园区地址", "和平路 9 号"),
                Triple(R.id.edtContactName, "请输入园区联系人姓名", "孙园长"), Triple(R.id.edtContactPhone, "请输入园区联系电话", "02188886666"),
                Triple(R.id.edtSubmitName, "请输入本人姓名", "周红"), Triple(R.id.edtSubmitPhone, "请输入本人联系电话", "13900000008"))
        // Each pass taps confirm while the next field is still empty, expects that field's
        // message, then fills the field. The list order is therefore the order of the checks.
        for ((id, message, value) in fields) {
            tapHeadRight(apply)
            assertEquals(message, Host.lastToast())
            apply.findViewById<EditText>(id).setText(value)
        }
        tapHeadRight(apply)
        waitFor("the submission") { Host.lastToast() == "您的申请已提交，我们会尽快联系" }
        // The stored application, without its generated id and createTime, must match the typed
        // values field for field.
        assertEquals(json("name" to "彩虹幼儿园", "location" to "和平路 9 号", "kindergartenContactName" to "孙园长",
                "kindergartenEnteringMobile" to "02188886666", "contactName" to "周红", "contactMobile" to "13900000008"),
                server.store.table("enteringApplies").single().copyWithout("id", "createTime"))
    }
}

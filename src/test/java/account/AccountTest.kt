/*
 * Drives the account screens the way a user would, under Robolectric, against a StubServer that
 * AccountRig starts for each test. Each test builds MainActivity or another screen, taps views by
 * id, and moves on to the screen that was started through rig.next, which asserts its class.
 * Server answers arrive on other threads, so every check on their effect goes through rig.waitFor,
 * which idles the main looper until a condition holds. Outcomes are read from three places: the
 * latest toast, the views of screens still open, and the server's store of accounts and profiles.
 */
package account

import com.quatafen.tt.GlideTeardown
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.quatafen.tt.act.ChannelAct
import com.quatafen.tt.act.EmailAct
import com.quatafen.tt.act.FaceAct
import com.soundcloud.android.crop.Crop
import com.quatafen.tt.act.MyApp
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.util.SessionManager
import com.quatafen.tt.R
import com.quatafen.tt.act.BindEmailAct
import com.quatafen.tt.act.LoginActivity
import com.quatafen.tt.act.PasswordAct
import com.quatafen.tt.act.RegisterActivity
import com.quatafen.tt.act.SettingAct
import com.quatafen.tt.act.SexAct
import com.quatafen.tt.act.UserInfoAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * The qualifier fixes the simulated screen at 360 by 640 dp, so every test inflates its layouts at
 * one size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AccountTest {
    /**
     * AccountRig is a single object, so its server and its table of opened activities are shared
     * by all tests; setUp and tearDown reset both around each one.
     */
    private val rig = AccountRig

    @Before fun setUp() = rig.start()
    /**
     * stop() destroys the opened activities in reverse order before stopping the server, then
     * rebuilds the settings singleton, so no login or screen carries into the next test.
     */
    @After fun tearDown() = rig.stop()

    /**
     * Throws when the view is missing or not a TextView, which fails the test at the lookup rather
     * than at the assertion.
     */
    private fun text(v: View?) = (v as TextView).text.toString()

    @Test
    fun registersFromTheMeTab() {
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        // Tapping the avatar row while nobody is logged in must open LoginActivity; rig.next fails
        // the test if another screen starts.
        main.findViewById<View>(R.id.layoutFace).performClick()
        val login = rig.next(main, LoginActivity::class.java)
        login.findViewById<View>(R.id.layoutMore).performClick()
        val reg = rig.next(login, RegisterActivity::class.java)
        reg.findViewById<View>(R.id.textViewAgree).performClick()       // the agreement page of the server in use
        // nextStartedActivity takes the intent the agreement tap started; the !! fails the test if
        // it carries no address under AppUtils.intentStringKey.
        val agreement = shadowOf(reg).nextStartedActivity.getStringExtra(app.util.AppUtils.intentStringKey)!!
        // The address must lie under this test's server and must really load, so a page pointing
        // at another host fails here.
        assertTrue(agreement, agreement.startsWith(rig.server.apiBase()) && java.net.URL(agreement).readText().contains("User agreement"))
        val name = reg.findViewById<EditText>(R.id.editTextUname)
        // Focus leaves the name field before the wait, and waitFor then idles the looper until
        // isNameValid() turns true.
        name.requestFocus()
        name.setText("alice")
        reg.findViewById<EditText>(R.id.editTextUpass1).requestFocus()
        rig.waitFor("name check") { reg.isNameValid() }
        reg.findViewById<EditText>(R.id.editTextUpass1).setText("secret1")
        reg.findViewById<EditText>(R.id.editTextUpass2).setText("secret1")
        reg.findViewById<Button>(R.id.buttonRegister).performClick()
        // The register screen finishing marks the end of the request; only then are the toast, the
        // store and the main screen checked.
        rig.waitFor("registration") { reg.isFinishing }
        assertEquals(reg.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast())
        assertTrue(rig.server.store().passwordIs("alice", "secret1"))
        // The main screen was never rebuilt, so its name view must have been updated while it
        // stayed open behind the login screens.
        assertEquals("alice", text(main.findViewById(R.id.textViewName)))
    }

    @Test
    fun logsInFromAGatedRowAndTheMeTabShowsTheUser() {
        // Registered through the API only; the app itself stays logged out until the login below.
        rig.registered("bob", "secret1")
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        // The gift record row needs a login, so tapping it while logged out opens LoginActivity,
        // as the avatar row does.
        main.findViewById<View>(R.id.layoutGiftRecord).performClick()
        val login = rig.next(main, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.editTextUname).setText("bob")
        login.findViewById<EditText>(R.id.editTextUpass).setText("wrong1")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        // A wrong password leaves the login screen open and shows layoutMsg, so the same screen
        // can retry with the right one.
        rig.waitFor("refusal") { login.findViewById<View>(R.id.layoutMsg).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.login_fail), text(login.findViewById(R.id.textViewMsg)))
        login.findViewById<EditText>(R.id.editTextUpass).setText("secret1")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        rig.waitFor("login") { login.isFinishing }
        assertEquals(login.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast())
        // isUidValid shows the session was stored, not only that the screen closed.
        assertTrue(SessionManager.getInstance().isUidValid)
        assertEquals("bob", text(main.findViewById(R.id.textViewName)))
    }

    @Test
    fun followsMadeLoggedOutReachTheServerAtLogin() {
        // kim's numeric id is what ChannelAct takes; lee is the account that logs in later.
        val kim = rig.registered("kim", "secret1").ParkUidNum
        rig.registered("lee", "secret1")
        ChannelAct.launch(kim, MyApp.getInstance())
        // ChannelAct.launch starts from the application context, so rig.next finds its intent on
        // the application once the new main screen has none.
        val channel = rig.next(rig.main(), ChannelAct::class.java)
        // The follow is tapped while logged out; the wait below passes only once the login has
        // sent it to the server.
        channel.findViewById<View>(R.id.layoutFollow).performClick()
        // A second MainActivity is built for the login path; the first one stays in the rig's
        // table and is destroyed at tearDown.
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        main.findViewById<View>(R.id.layoutFace).performClick()
        val login = rig.next(main, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.editTextUname).setText("lee")
        login.findViewById<EditText>(R.id.editTextUpass).setText("secret1")
        login.findViewById<Button>(R.id.buttonLogin).performClick()
        rig.waitFor("follow sync") { rig.server.store().follows("lee", "kim") }
    }

    @Test
    fun logsOutInTheSettings() {
        // Login data is set before MainActivity is built, so the me tab shows carol without any
        // wait.
        rig.loggedIn("carol", "secret1")
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        assertEquals("carol", text(main.findViewById(R.id.textViewName)))
        main.findViewById<View>(R.id.layoutSetting).performClick()
        val settings = rig.next(main, SettingAct::class.java)
        settings.findViewById<View>(R.id.layoutClearAccount).performClick()
        // The positive button of the latest dialog confirms the clear-account tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        rig.waitFor("logout") { settings.isFinishing }
        // After logout the uid reads as an empty string, and the main screen falls back to the
        // login_default label.
        assertEquals("", SessionManager.getInstance().uid)
        assertEquals(main.getString(R.string.login_default), text(main.findViewById(R.id.textViewName)))
    }

    @Test
    fun refusesPrivateMessagesInTheSettings() {
        rig.loggedIn("joan", "secret1")
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        main.findViewById<View>(R.id.layoutSetting).performClick()
        val settings = rig.next(main, SettingAct::class.java)
        val allow = settings.findViewById<android.widget.CheckBox>(R.id.checkBoxMsg)
        // Messages are allowed for a new account, so the first tap unchecks the box and must save
        // buyimsg as "1" on the server.
        assertTrue(allow.isChecked)
        allow.performClick()
        rig.waitFor("saving") { rig.server.store().profile("joan")["buyimsg"] == "1" }
    }

    /** The account page, reached from the me tab once its home data has come in. */
    private fun userInfo(name: String): UserInfoAct {
        rig.loggedIn(name, "secret1")
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        // The account page is opened only once the user-home answer has put a KEY_STATUS into the
        // settings.
        rig.waitFor("user home") { SessionManager.getInstance().getStringOrEmpty("KEY_STATUS") != "" }
        // layoutSafe is the me-tab row that leads to UserInfoAct.
        main.findViewById<View>(R.id.layoutSafe).performClick()
        return rig.next(main, UserInfoAct::class.java)
    }

    @Test
    fun showsTheAccountPage() {
        val info = userInfo("dora")
        assertEquals("dora", text(info.findViewById(R.id.textViewNickname)))
        // A new account has no sex set, and the page shows the secret string for it.
        assertEquals(info.getString(R.string.secret), text(info.findViewById(R.id.textViewSex)))
        // No e-mail bound yet: the e-mail row opens the binding screen.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.imageViewEmailMore).visibility)
        info.findViewById<View>(R.id.layoutEmail).performClick()
        rig.next(info, BindEmailAct::class.java)
    }

    @Test
    fun setsTheSex() {
        val info = userInfo("erin")
        info.findViewById<View>(R.id.layoutSex).performClick()
        val sex = rig.next(info, SexAct::class.java)
        sex.findViewById<View>(R.id.layoutFemale).performClick()
        // textViewOperate sends the chosen row; the wait ends on the change_ok toast.
        sex.findViewById<View>(R.id.textViewOperate).performClick()
        rig.waitFor("saving") { ShadowToast.getTextOfLatestToast() == sex.getString(R.string.change_ok) }
        // The server keeps the localized female string itself, as the screen sent it.
        assertEquals(sex.getString(R.string.female), rig.server.store().profile("erin")["sex"])
        // The account page is paused and resumed as when the user comes back from SexAct, and must
        // then show the new value.
        rig.resume(info)
        assertEquals(sex.getString(R.string.female), text(info.findViewById(R.id.textViewSex)))
    }

    @Test
    fun bindsAnEmail() {
        val info = userInfo("fay")
        info.findViewById<View>(R.id.layoutEmail).performClick()
        val bind = rig.next(info, BindEmailAct::class.java)
        val field = bind.findViewById<EditText>(R.id.editTextPas)
        field.setText("fay")
        bind.findViewById<View>(R.id.submitView).performClick()
        // The toast is checked right after the tap with no wait, so the format check must run on
        // the spot.
        assertEquals(bind.getString(R.string.email_format_fail), ShadowToast.getTextOfLatestToast())
        field.setText("fay@example.com")
        bind.findViewById<View>(R.id.submitView).performClick()
        rig.waitFor("binding") { bind.isFinishing }
        assertEquals(bind.getString(R.string.email_bind_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("fay@example.com", rig.server.store().profile("fay")["email"])
        // EmailAct, the twin screen nothing opens, saves the address through the account settings.
        val email = org.robolectric.Robolectric.buildActivity(EmailAct::class.java).setup().get()
        email.findViewById<EditText>(R.id.editTextEmail).setText("fay@example.org")
        // The tap on btnVol4 is what sends the new address.
        email.findViewById<View>(R.id.btnVol4).performClick()
        rig.waitFor("saving") { ShadowToast.getTextOfLatestToast() == email.getString(R.string.change_ok) }
        assertEquals("fay@example.org", rig.server.store().profile("fay")["email"])
    }

    @Test
    fun changesThePassword() {
        val info = userInfo("gil")
        info.findViewById<View>(R.id.layoutPass).performClick()
        val pass = rig.next(info, PasswordAct::class.java)
        pass.findViewById<EditText>(R.id.editTextPas).setText("wrong1")
        pass.findViewById<EditText>(R.id.editTextPassNew1).setText("better2")
        pass.findViewById<EditText>(R.id.editTextPassNew2).setText("better2")
        // menu_text submits the change; a wrong current password gets the pass_change_fail toast
        // and the screen stays open for a retry.
        pass.findViewById<View>(R.id.menu_text).performClick()
        rig.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == pass.getString(R.string.pass_change_fail) }
        pass.findViewById<EditText>(R.id.editTextPas).setText("secret1")
        pass.findViewById<View>(R.id.menu_text).performClick()
        rig.waitFor("change") { pass.isFinishing }
        assertEquals(pass.getString(R.string.pass_change_ok), ShadowToast.getTextOfLatestToast())
        // The store must hold the new password, not only the screen report success.
        assertTrue(rig.server.store().passwordIs("gil", "better2"))
    }

    @Test
    fun changesTheAvatar() {
        val info = userInfo("ivy")
        info.findViewById<View>(R.id.layoutFace).performClick()
        val face = rig.next(info, FaceAct::class.java)
        // The storage permission is granted before the tap that opens the picker.
        shadowOf(face.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        face.findViewById<View>(R.id.imageViewMore).performClick()
        // The picker hands back a picture, the crop screen its square copy.
        val pick = rig.startedForResult(face, 1)
        // A 40 by 30 picture plays the user's pick; its file Uri comes back as the result data.
        val picked = rig.png(File(face.cacheDir, "picked.png"), 40, 30)
        shadowOf(face).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = rig.startedForResult(face, Crop.REQUEST_CROP)
        // The crop screen is told where to write through EXTRA_OUTPUT; the test writes a 30 by 30
        // square there itself, as the cropper would.
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val cropped = rig.png(File(out.path!!), 30, 30)
        shadowOf(face).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, out))
        rig.waitFor("upload") { ShadowToast.getTextOfLatestToast() == face.getString(R.string.change_ok) }
        // The server records the uploaded byte count as the face value, so it must equal the
        // cropped file's length on disk.
        assertEquals("" + cropped.length(), rig.server.store().profile("ivy")["face"])
        // The app keeps the crop output Uri as its current avatar.
        assertEquals(out, MyApp.getInstance().avatarUri)
        GlideTeardown.afterLoads()
    }

    @Test
    fun aStaleTokenEndsTheLogin() {
        rig.loggedIn("hal", "secret1")
        // The server restarts and no longer knows the session.
        rig.stop()
        rig.server = StubServer.start(0)
        // Port 0 lets the system pick a free port; the base URL must follow it or the app keeps
        // calling the stopped server.
        app.net.LiteNet.getInstance().setBaseUrl(rig.server.apiBase())
        val main = rig.main()
        rig.tab(main, R.id.layoutTabMine)
        // Showing the me tab sends a request with the old token; the wait ends once its refusal
        // has cleared the login.
        rig.waitFor("login cleared") { !SessionManager.getInstance().isUidValid }
        assertEquals(main.getString(R.string.login_default), text(main.findViewById(R.id.textViewName)))
    }
}

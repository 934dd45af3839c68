/*
 * Drives the account screens end to end under Robolectric, against the server that ServerTest
 * provides. Each test opens activities, types into fields and taps views, then waits for the
 * expected toast, dialog text or started intent. Results between screens are passed by hand: the
 * intent a screen started for a result is opened as the next activity, and its result code and
 * intent are fed back with receiveResult. Verification codes come from server.lastSms and
 * server.lastEmailCode, and fresh members are made by posting straight to the register endpoint.
 */
package com.prisatix.prisatix_dance;

import static com.prisatix.prisatix_dance.CartOrderTest.post;
import static com.prisatix.prisatix_dance.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.prisatix_dance.Bean.CityID;
import com.prisatix.prisatix_dance.Bean.ShopList;
import com.prisatix.prisatix_dance.Bean.Userdata;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.Staticdata;

/** The account screens: login, registration, passwords, the me tab, profile, settings, messages, shop application. */
public class AccountTest extends ServerTest {

	// ------------------------------------------------------------ what a user does

	@Test
	public void loginWrongThenRight() {
		AppTab tabs = open(AppTab.class);
		tabs.getTabHost().setCurrentTab(2); // the me tab while logged out
		// With no stored id, choosing the me tab makes AppTab start LoginActivity instead, which
		// the next assertion checks.
		Intent i = started(tabs);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, i);
		// assertStarted consumes the next started intent, so these link checks must follow the
		// order of the taps.
		tap(login, R.id.login_rs);
		assertStarted(login, Registered.class);
		tap(login, R.id.wj);
		assertStarted(login, BackPwd.class);

		type(login, R.id.user, "dancer");
		type(login, R.id.user_pwd, "wrong");
		// A wrong password leaves the login screen open for another try.
		tapToToast(login, R.id.logins, "用户名或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.user_pwd, "123456");
		tapToToast(login, R.id.logins, "登录成功");
		assertTrue(login.isFinishing());
		// Success is checked in three places: the id saved in the "Dance" preferences, the id in
		// Staticdata, and AppTab returned to its first tab.
		assertEquals("1", prefsId());
		assertEquals("1", Staticdata.getuserid());
		assertEquals(0, AppTab.tabHost.getCurrentTab());
	}

	@Test
	public void registerByMobileWithSmsCodeThenLogin() {
		Registered reg = open(Registered.class);
		String mobile = "13512300001";
		type(reg, R.id.mobile, mobile);
		tap(reg, R.id.send_msm);
		// The send button's label changes once the request has been handled. Waiting for it lets
		// the send finish before the SMS is looked up.
		waitFor(() -> "请等待验证".equals(text(reg, R.id.send_msm)));
		String code = smsCode(server.lastSms(mobile));

		tap(reg, R.id.xieyi);
		// The agreement screen is started for a result with request code 100. The test opens it
		// itself and hands its result code back, and the registration screen then shows the
		// checked box.
		IntentForResult agree = forResult(reg);
		assertEquals(100, agree.requestCode);
		Agreement agreement = open(Agreement.class, agree.intent);
		assertTrue(text(agreement, R.id.cont).length() > 20);
		tap(agreement, R.id.Agreed);
		assertTrue(agreement.isFinishing());
		shadowOf(reg).receiveResult(agree.intent, shadowOf(agreement).getResultCode(), null);
		// The check box is compared by the drawable resource it was created from.
		assertEquals(R.drawable.checked, shadowOf(((ImageView) reg.findViewById(R.id.c_box)).getDrawable()).getCreatedFromResId());

		type(reg, R.id.matching, code);
		type(reg, R.id.pwd, "reg111");
		type(reg, R.id.mobile, "13512300099"); // not the number the code went to
		// A correct code paired with a different number is refused, so the code is bound to the
		// number it was sent to.
		tapToToast(reg, R.id.login, "验证码错误或为空");
		type(reg, R.id.mobile, mobile);
		tapToToast(reg, R.id.login, "注册成功");
		assertTrue(reg.isFinishing());

		// Logging in through the real screen with the new credentials proves the account was
		// stored with that password.
		loginThroughScreen(mobile, "reg111");
	}

	@Test
	public void forgottenPasswordWrongCodeThenReset() throws Exception {
		String mobile = "13512300002";
		newMember(mobile, "old222");
		BackPwd back = open(BackPwd.class);
		type(back, R.id.backpwd_validation_key, mobile);
		tap(back, R.id.backpwd_validation);
		waitFor(() -> "请等待验证".equals(text(back, R.id.backpwd_validation)));
		assertEquals("", text(back, R.id.backpwd_validation_value)); // the code field stays the user's
		String code = smsCode(server.lastSms(mobile));

		// Picks a code sure to differ from the real one: if the real code is 123456 it types
		// 654321, and otherwise it types 123456.
		type(back, R.id.backpwd_validation_value, code.equals("123456") ? "654321" : "123456");
		type(back, R.id.backpwd_new_pwd, "new222");
		type(back, R.id.backpwd_determine_pwd, "new222");
		tapToToast(back, R.id.backpwd_submit, "验证码错误");
		type(back, R.id.backpwd_validation_value, code);
		type(back, R.id.backpwd_validation_key, "13512300003"); // asked for within the 60 s, so not sent
		// The interval applies even to a different number. The real code typed with that other
		// number still gets the wrong-code toast.
		tapToToast(back, R.id.backpwd_validation, "两次发送间隔太短,请稍后再试");
		tapToToast(back, R.id.backpwd_submit, "验证码错误");
		type(back, R.id.backpwd_validation_key, mobile);
		// Asking again for the original number is also refused. The code already sent still
		// matches that number, so the reset then succeeds.
		tapToToast(back, R.id.backpwd_validation, "两次发送间隔太短,请稍后再试");
		tapToToast(back, R.id.backpwd_submit, "密码修改成功");
		assertTrue(back.isFinishing());

		loginThroughScreen(mobile, "new222");
	}

	@Test
	public void meTabShowsProfileAndOpensItsRows() {
		login("1");
		open(AppTab.class);
		TwoActivity two = open(TwoActivity.class);
		waitFor(() -> "舞者小美".equals(text(two, R.id.user_name)));
		// The points label is digits followed by the points suffix, such as "120积分".
		assertTrue(text(two, R.id.integral).matches("\\d+积分"));
		waitFor(() -> ((ImageView) two.findViewById(R.id.user_img)).getDrawable() != null);

		tap(two, R.id.linear1);
		assertStarted(two, MyCourse.class);
		tap(two, R.id.linear2);
		assertStarted(two, SignManagement.class);
		tap(two, R.id.linear3);
		assertStarted(two, MyLeave.class);
		tap(two, R.id.linear4);
		// The shop-application row starts its screen for a result with request code 1, unlike the
		// rows above, which start plainly.
		assertEquals(1, forResult(two).requestCode);
		tap(two, R.id.linear6);
		assertStarted(two, Setup.class);
		tap(two, R.id.jm_msg);
		assertStarted(two, Directmessages.class);
		tap(two, R.id.linear5);
		// The share row starts nothing and only shows a toast built from the share string
		// resource.
		assertEquals("分享: " + two.getString(R.string.share), ShadowToast.getTextOfLatestToast());

		tap(two, R.id.sign);
		// dialogText is null until a matching dialog shows, so null is checked before contains.
		waitFor(() -> dialogText() != null && dialogText().contains("签到"));

		tap(two, R.id.editor);
		IntentForResult edit = forResult(two);
		assertEquals(Editdata.class.getName(), edit.intent.getComponent().getClassName());
		// Editdata receives the loaded profile as a Serializable extra under the key "1".
		assertEquals("舞者小美", ((Userdata) edit.intent.getSerializableExtra("1")).getNickname());
		((TextView) two.findViewById(R.id.user_name)).setText("");
		// The name was blanked just before. The wait below therefore passes only if TwoActivity
		// reloads the profile when given result code 1.
		shadowOf(two).receiveResult(edit.intent, 1, null); // Editdata's back arrow
		waitFor(() -> "舞者小美".equals(text(two, R.id.user_name)));
	}

	@Test
	public void editProfileSavesEachFieldOnTheServer() throws Exception {
		// A fresh member has no nickname yet, so the field shows the unset placeholder in the
		// appbg colour.
		login(newMember("13512300005", "pw5555"));
		Editdata ed = openEditdata();
		assertEquals("未设置", text(ed, R.id.nickname));
		assertEquals(ed.getResources().getColor(R.color.appbg), ((TextView) ed.findViewById(R.id.nickname)).getCurrentTextColor());

		// Request codes 10 and 30 belong to the nickname and QQ rows. modify asserts each code and
		// the value shown afterwards.
		modify(ed, R.id.modnickname, 10, "小舞");
		modify(ed, R.id.modqq, 30, "10001");

		tap(ed, R.id.sexview);
		ShadowDialog.getLatestDialog().findViewById(R.id.male).performClick();
		waitFor(() -> "男".equals(text(ed, R.id.sex)));

		tap(ed, R.id.birthday_view);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(date).getView()).updateDate(1999, 4, 20);
		// DatePicker months are zero-based, so month 4 is May and the field is expected to show
		// 1999-05-20.
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1999-05-20".equals(text(ed, R.id.birthday)));

		tap(ed, R.id.city_bt);
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout spinners = (LinearLayout) shadowOf(city).getView();
		((Spinner) spinners.getChildAt(0)).setSelection(2); // 广东省
		// Picking the third province (index 2) fills the city spinner. The test waits until it
		// holds three entries before choosing the second one.
		waitFor(() -> ((Spinner) spinners.getChildAt(1)).getAdapter().getCount() == 3);
		((Spinner) spinners.getChildAt(1)).setSelection(1);
		city.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "广东省深圳市".equals(text(ed, R.id.cityid)));

		tap(ed, R.id.headimg);
		IntentForResult pick = forResult(ed);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery result carries the content URI served by the Gallery provider below.
		shadowOf(ed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		// The upload is confirmed on the server side: the member's face field must come to contain
		// the upload path.
		waitFor(() -> face(Staticdata.getuserid()).contains("/img/up"));

		// A second Editdata, built from a fresh profile load, proves each change was stored and
		// not just shown.
		Editdata again = openEditdata(); // the profile as the server now has it
		assertEquals("小舞", text(again, R.id.nickname));
		assertEquals("10001", text(again, R.id.qqnumber));
		assertEquals("男", text(again, R.id.sex));
		assertEquals("1999-05-20", text(again, R.id.birthday));
		assertEquals("广东省深圳市", text(again, R.id.cityid));
	}

	@Test
	public void settingsVersionUpgradeAboutUsAndLogOut() throws Exception {
		login("1");
		open(AppTab.class);
		Setup setup = open(Setup.class);
		tap(setup, R.id.ln3);
		assertStarted(setup, Feedback.class);
		tap(setup, R.id.ln6);
		assertStarted(setup, Accountmanagement.class);
		tap(setup, R.id.set_msg);
		assertStarted(setup, Directmessages.class);
		tap(setup, R.id.ln4);
		AboutUs about = open(AboutUs.class, started(setup));
		assertEquals("版本号 : 1.0", text(about, R.id.nm));
		tap(about, R.id.dial);
		Intent dial = started(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent's data is exactly the dial view's text with the tel: scheme in front.
		assertEquals("tel:" + text(about, R.id.dial), dial.getData().toString());

		tap(setup, R.id.ln2);
		// A one-slot array lets the lambda keep the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] upgrade = new Intent[1];
		// The upgrade screen is started only after the version check answers, so the test polls
		// instead of reading once.
		waitFor(() -> (upgrade[0] = started(setup)) != null);
		assertEquals(VersionUpgrade.class.getName(), upgrade[0].getComponent().getClassName());
		VersionUpgrade vu = open(VersionUpgrade.class, upgrade[0]);
		assertEquals("舞蹈(2)", text(vu, R.id.packagemsg));
		tap(vu, R.id.download);
		waitFor(() -> "已经是最新版本".equals(text(vu, R.id.download)));
		// The download ends at full progress and then starts the installer with the APK MIME type.
		// The file length checks that all 65536 bytes were written.
		assertEquals(100, ((ProgressBar) vu.findViewById(R.id.progressBar1)).getProgress());
		Intent install = started(vu);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(65536, new File(install.getData().getPath()).length());

		// A file placed in the app's SD folder must be gone once the cache is cleared.
		File cached = new File(SDPath.getSDPath(setup), "cached.jpg");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		tap(setup, R.id.ln1);
		assertEquals("清空缓存?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dis_btn).performClick();
		assertFalse(cached.exists());

		login("1"); // clearing the cache also emptied the stored id (Setup's own doing)
		tap(setup, R.id.ln5);
		assertEquals("退出账号?", dialogText());
		Button logout = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dis_btn);
		assertEquals("注销", logout.getText().toString());
		logout.performClick();
		// After logging out, both stored ids are empty strings rather than null, and the app is
		// back on AppTab's first tab.
		assertEquals("", prefsId());
		assertEquals("", Staticdata.getuserid());
		assertEquals(0, AppTab.tabHost.getCurrentTab());
		assertStarted(setup, AppTab.class);
	}

	@Test
	public void modifyPasswordMismatchThenChange() throws Exception {
		login(newMember("13512300007", "old777"));
		Accountmanagement account = open(Accountmanagement.class);
		tap(account, R.id.uppwd);
		ModifyPassword mp = open(ModifyPassword.class, started(account));
		type(mp, R.id.originalpassword, "old777");
		type(mp, R.id.new_pwd, "new777");
		type(mp, R.id.determine_pwd, "new778");
		// A confirmation that differs from the new password is refused. Correcting only the
		// confirmation is enough for the change to succeed.
		tapToToast(mp, R.id.mf_submit, "两次输入密码不一致");
		type(mp, R.id.determine_pwd, "new777");
		tapToToast(mp, R.id.mf_submit, "密码修改成功");
		assertTrue(mp.isFinishing());
		loginThroughScreen("13512300007", "new777");
	}

	@Test
	public void bindingAnEmailWithItsCode() throws Exception {
		// The member is registered under a plain name, so logging in by email at the end proves
		// the binding took effect.
		login(newMember("bindme", "pw8888"));
		Accountmanagement account = open(Accountmanagement.class);
		tap(account, R.id.binding);
		Binding binding = open(Binding.class, started(account));
		type(binding, R.id.binding_mobile, "bindme@example.com");
		tap(binding, R.id.binding_send_msm);
		waitFor(() -> "请等待验证".equals(text(binding, R.id.binding_send_msm)));
		type(binding, R.id.binding_matching, "1");
		tapToToast(binding, R.id.binding_bt, "验证码错误");
		// lastEmailCode returns the code itself, while SMS codes have to be pulled out of the
		// message text with smsCode.
		type(binding, R.id.binding_matching, server.lastEmailCode("bindme@example.com"));
		type(binding, R.id.binding_mobile, "other@example.com"); // not the address the code went to
		tapToToast(binding, R.id.binding_bt, "验证码错误");
		type(binding, R.id.binding_mobile, "bindme@example.com");
		tapToToast(binding, R.id.binding_bt, "绑定成功");
		assertTrue(binding.isFinishing());
		loginThroughScreen("bindme@example.com", "pw8888");
	}

	@Test
	public void directMessagesListTheSystemMessages() {
		Directmessages dm = open(Directmessages.class);
		ListView list = ((PullToRefreshListView) dm.findViewById(R.id.pull_refresh_list_dr)).getRefreshableView();
		// At least four rows are expected. The first data row sits after the pull-to-refresh
		// header views, so its index equals the header count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("元旦期间课程优惠活动开始了。", ((TextView) row.findViewById(R.id.message)).getText().toString());
		assertEquals("系统", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2026-12-16 10:00", ((TextView) row.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void merchantApplicationEndToEnd() throws Exception {
		login("1");
		TwoActivity two = open(TwoActivity.class);
		tap(two, R.id.linear4);
		IntentForResult apply = forResult(two);
		Merchants mer = open(Merchants.class, apply.intent);

		tap(mer, R.id.city);
		IntentForResult choose = forResult(mer);
		// The city picker is started with request code 10, and the chosen CityID comes back in its
		// result intent.
		assertEquals(10, choose.requestCode);
		CityChoose cc = open(CityChoose.class, choose.intent);
		ListView cities = (ListView) cc.findViewById(R.id.lv);
		waitFor(() -> cities.getAdapter() != null);
		int shenzhen = -1;
		// Scans every row and keeps the last index whose CityID name matches. If no row matches,
		// shenzhen stays -1.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("深圳市".equals(((CityID) cities.getAdapter().getItem(i)).getName())) {
				shenzhen = i;
			}
		}
		cities.performItemClick(null, shenzhen, shenzhen);
		shadowOf(mer).receiveResult(choose.intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
		assertEquals("深圳市", text(mer, R.id.cityname));

		// Each of the four picture slots opens a chooser dialog. Its gallery button starts a pick
		// for a result, and the slot's image view is filled once the picked picture is handled.
		for (int id : new int[] { R.id.add, R.id.license, R.id.idcardpositive, R.id.idcardreverse }) {
			tap(mer, id);
			ShadowDialog.getLatestDialog().findViewById(R.id.tuku).performClick();
			IntentForResult pick = forResult(mer);
			shadowOf(mer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
			waitFor(() -> ((ImageView) mer.findViewById(id)).getDrawable() != null);
		}

		type(mer, R.id.phoennumber, "13512300009");
		tapToToast(mer, R.id.msm, "发送成功，等待验证码");
		// By the time the sent toast has appeared, the button already shows the waiting label.
		assertEquals("请等待验证", text(mer, R.id.msm));
		type(mer, R.id.shopname, "晨曦舞蹈工作室");
		type(mer, R.id.addr, "深圳市南山区科技园1号");
		type(mer, R.id.contact, "王晨");
		type(mer, R.id.qq, "20002");
		type(mer, R.id.Idcardnumber, "11010519491231002X");
		type(mer, R.id.code, "1");
		tapToToast(mer, R.id.sbmit, "验证码错误");
		type(mer, R.id.code, smsCode(server.lastSms("13512300009")));
		type(mer, R.id.phoennumber, "13512300019"); // not the number the code went to
		tapToToast(mer, R.id.sbmit, "验证码错误");
		type(mer, R.id.phoennumber, "13512300009");
		tap(mer, R.id.sbmit);
		// Submission reports through the app dialog rather than a toast. It also finishes the
		// screen with result code 1, which TwoActivity receives.
		waitFor(() -> "入驻申请已提交".equals(dialogText()));
		assertTrue(mer.isFinishing());
		assertEquals(1, shadowOf(mer).getResultCode());

		// The located city is global, so it is saved, set to the new shop's city while
		// MerchantsList loads, and put back before the assertion.
		String located = Staticdata.cityname;
		Staticdata.cityname = "深圳市"; // the located city
		MerchantsList shops = open(MerchantsList.class);
		ListView rows = ((PullToRefreshListView) shops.findViewById(R.id.pull_refresh_list_mlist)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object shop = rows.getAdapter().getItem(i); // null for the list's header and footer
			names.append(shop == null ? "" : ((ShopList) shop).getName() + " ");
		}
		Staticdata.cityname = located;
		// The joined names serve as the failure message, so a failure shows what the list actually
		// held.
		assertTrue(names.toString(), names.toString().contains("晨曦舞蹈工作室"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void registrationRefusalsAndTheSixtySecondWait() {
		Registered reg = open(Registered.class);
		// Each tap here should stop at a different check as the fields are filled one by one: no
		// name, then missing data, then no valid code.
		tapToToast(reg, R.id.send_msm, "请输入您的用户名");
		tapToToast(reg, R.id.login, "资料不齐全");
		type(reg, R.id.mobile, "13512300010");
		type(reg, R.id.pwd, "pw");
		tapToToast(reg, R.id.login, "验证码错误或为空");
		type(reg, R.id.matching, "1111111111"); // a code typed before any was requested
		tapToToast(reg, R.id.login, "验证码错误或为空");
		type(reg, R.id.mobile, "dancer");
		// A plain name needs no code, so asking for one is refused. The next submit then fails
		// only on the unchecked agreement.
		tapToToast(reg, R.id.send_msm, "昵称注册不需要验证");
		tapToToast(reg, R.id.login, "协议未选中");

		tap(reg, R.id.xieyi); // agreement screen left with its back arrow: not agreed
		IntentForResult agree = forResult(reg);
		Agreement agreement = open(Agreement.class, agree.intent);
		tap(agreement, R.id.agreement_fn);
		shadowOf(reg).receiveResult(agree.intent, shadowOf(agreement).getResultCode(), null);
		tapToToast(reg, R.id.login, "协议未选中");
		// Feeding result code 100 directly has the same effect as the agree button: the next
		// submit gets past the agreement check.
		shadowOf(reg).receiveResult(agree.intent, 100, null);
		tapToToast(reg, R.id.login, "该账号已被注册"); // the server's refusal
		assertFalse(reg.isFinishing());

		type(reg, R.id.mobile, "13512300010");
		tap(reg, R.id.send_msm);
		waitFor(() -> "请等待验证".equals(text(reg, R.id.send_msm)));
		tapToToast(reg, R.id.send_msm, "两次发送间隔太短,请稍后再试");
		// Advancing the main looper's clock by 60 seconds runs the countdown to its end, which
		// restores the button's label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(reg, R.id.send_msm));
	}

	@Test
	public void codeAndProfileChecksOnTheOtherScreens() throws Exception {
		BackPwd back = open(BackPwd.class);
		tapToToast(back, R.id.backpwd_validation, "请输入手机或者邮箱");
		type(back, R.id.backpwd_validation_key, "nobody");
		// A value that is neither a mobile number nor an email gets the format toast.
		tapToToast(back, R.id.backpwd_validation, "输入格式有误");
		tapToToast(back, R.id.backpwd_submit, "请填写完整");
		type(back, R.id.backpwd_validation_value, "1111111111"); // a code typed before any was requested
		type(back, R.id.backpwd_new_pwd, "x1");
		type(back, R.id.backpwd_determine_pwd, "x1");
		tapToToast(back, R.id.backpwd_submit, "验证码错误");

		TwoActivity two = open(TwoActivity.class); // logged out
		tapToToast(two, R.id.sign, "您还未登录");
		tap(two, R.id.editor);
		// While logged out, the editor link shows the app dialog with the failure text instead of
		// starting Editdata.
		assertEquals("操作失败", dialogText());

		login(newMember("13512300011", "pw1111"));
		tap(two, R.id.sign); // logged in after the tab was made
		waitFor(() -> dialogText() != null && dialogText().startsWith("签到成功"));
		tap(two, R.id.linear4);
		shadowOf(two).receiveResult(forResult(two).intent, 1, null); // a shop application sent
		// Handing result code 1 back from the shop-application screen makes the tab reload the
		// profile, which then shows 5 points for this new member.
		waitFor(() -> "5积分".equals(text(two, R.id.integral)));
		ModifyPassword mp = open(ModifyPassword.class);
		type(mp, R.id.originalpassword, "bad");
		type(mp, R.id.new_pwd, "x1");
		type(mp, R.id.determine_pwd, "x1");
		// A wrong current password gets its own toast, and the screen stays open.
		tapToToast(mp, R.id.mf_submit, "原密码错误");
		assertFalse(mp.isFinishing());
	}

	@Test
	public void merchantApplicationChecks() {
		login("1");
		Merchants mer = open(Merchants.class);
		type(mer, R.id.phoennumber, "12345");
		tap(mer, R.id.msm);
		// An invalid number is reported in the app dialog, not a toast, so dialogText is read
		// straight after the tap.
		assertEquals("无效号码", dialogText());
		tapToToast(mer, R.id.sbmit, "请输入验证码");
		type(mer, R.id.code, "1111111111111111111111"); // a code typed before any SMS was requested
		tapToToast(mer, R.id.sbmit, "验证码错误");
		type(mer, R.id.phoennumber, "13512300012");
		tapToToast(mer, R.id.msm, "发送成功，等待验证码");
		type(mer, R.id.code, smsCode(server.lastSms("13512300012")));
		tapToToast(mer, R.id.sbmit, "资料未填写完成");
		for (int id : new int[] { R.id.shopname, R.id.addr, R.id.contact, R.id.qq }) {
			type(mer, id, "x");
		}
		type(mer, R.id.Idcardnumber, "110105194912310021");
		// The four picture paths are set directly in Staticdata, so the submit gets past the
		// picture check without any images being picked.
		Staticdata.logopath = Staticdata.license = Staticdata.cardpositive = Staticdata.cardreverse = "/x.jpg";
		tapToToast(mer, R.id.sbmit, "请选择城市");
		Intent city = new Intent();
		city.putExtra("City", new CityID("深圳市", "233"));
		tap(mer, R.id.city);
		// The city comes back with result code 10 and a CityID extra under the key "City".
		shadowOf(mer).receiveResult(forResult(mer).intent, 10, city);
		// This ID number differs from the one accepted in the end-to-end test only in its last
		// character, and it is refused by the format check.
		tapToToast(mer, R.id.sbmit, "身份证格式错误");
	}

	@Test
	public void merchantCameraPictureAfterTheScreenIsRecreated() {
		login("1");
		ActivityController<Merchants> c = Robolectric.buildActivity(Merchants.class).setup();
		tap(c.get(), R.id.add);
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		// The camera intent names its output file through EXTRA_OUTPUT. That same path must
		// survive the recreation.
		Uri photo = forResult(c.get()).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Merchants mer = c.recreate().get(); // the system remade the screen while the camera was open
		// Calling onActivityResult directly drives the camera (1) and crop (3) request codes
		// without a real camera.
		mer.onActivityResult(1, Activity.RESULT_OK, null); // the photo is taken: crop it
		mer.onActivityResult(3, Activity.RESULT_OK, null); // cropped
		// The logo path must be the camera file chosen before the recreation, so the activity has
		// to keep it across the restart.
		assertEquals(photo.getPath(), Staticdata.logopath);
	}

	// ------------------------------------------------------------ helpers

	private static <T extends Activity> T open(Class<T> screen) {
		// setup takes the activity through create, start, resume and visible, so its views and
		// first requests exist before the test touches it.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent started(Activity a) {
		// Each call removes and returns the oldest started intent not yet read, or null if there
		// is none. Calls therefore have to follow the order in which screens were started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static IntentForResult forResult(Activity a) {
		// Works the same way as started, but for intents started for a result, which also carry
		// their request code.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void tapToToast(Activity a, int id, String toast) {
		// Clearing earlier toasts first means only a toast raised by this tap can match.
		ShadowToast.reset();
		tap(a, id);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		Intent i = started(from);
		assertNotNull(i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	/** Text of the newest showing app dialog (iphonedlong, Setup's confirmation). */
	private static String dialogText() {
		// Walks the shown dialogs from newest to oldest. Dismissed dialogs and dialogs without the
		// showtx view are skipped, and null means none qualifies.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			View v = d.getWindow().findViewById(R.id.showtx);
			if (d.isShowing() && v != null) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	private static String prefsId() {
		// Mode 0 is private mode. A null result means no id was ever written, while an empty
		// string means it was cleared.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Dance", 0).getString("id", null);
	}

	private static String smsCode(String sms) {
		// Takes the first run of six digits, so a message containing 1234567 yields 123456. A
		// message with no such run fails, with the message as the assertion text.
		Matcher m = Pattern.compile("\\d{6}").matcher(sms);
		assertTrue(sms, m.find());
		return m.group();
	}

	private static void loginThroughScreen(String name, String pwd) {
		// Logging out first means the login can only succeed with the credentials given here.
		logout();
		open(AppTab.class);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.user, name);
		type(login, R.id.user_pwd, pwd);
		tapToToast(login, R.id.logins, "登录成功");
		assertTrue(login.isFinishing());
	}

	/** Opens the me tab, waits for the profile and opens Editdata from its "editor" link. */
	private static Editdata openEditdata() {
		TwoActivity two = open(TwoActivity.class);
		// The points suffix appears once the profile has loaded, and Editdata's starting intent
		// carries that loaded profile.
		waitFor(() -> text(two, R.id.integral).endsWith("积分"));
		tap(two, R.id.editor);
		return open(Editdata.class, forResult(two).intent);
	}

	/** Taps a profile row, changes the value in ModifyMsg and hands its result back to Editdata. */
	private static void modify(Editdata ed, int row, int code, String value) {
		tap(ed, row);
		IntentForResult f = forResult(ed);
		// The row's request code tells Editdata which field the returned value belongs to.
		assertEquals(code, f.requestCode);
		ModifyMsg mm = open(ModifyMsg.class, f.intent);
		type(mm, R.id.ed_value, value);
		tap(mm, R.id.bt);
		// The result code and intent are read only after ModifyMsg has finished.
		waitFor(mm::isFinishing);
		shadowOf(ed).receiveResult(f.intent, shadowOf(mm).getResultCode(), shadowOf(mm).getResultIntent());
		// Code 10 is the nickname row, and any other code used here is the QQ row.
		assertEquals(value, text(ed, code == 10 ? R.id.nickname : R.id.qqnumber));
	}

	/** A picture in a stand-in gallery (content://dance.gallery/1), as the system picker returns it. */
	private static Uri galleryPicture() throws IOException {
		File dir = new File(SDPath.getSDPath(RuntimeEnvironment.getApplication()));
		dir.mkdirs(); // the app makes its folder at start (MainActivity)
		// The picked picture is a 40×40 PNG in the cache folder. It is kept in a static field so
		// the provider, which is created separately, can find it.
		Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registers Gallery under the dance.gallery authority so the returned URI resolves to it.
		Robolectric.setupContentProvider(Gallery.class, "dance.gallery");
		return Uri.parse("content://dance.gallery/1");
	}

	public static class Gallery extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any query gets one row whose _data column is the file path, so a caller can turn the
			// picked URI into a file.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Every URI opens the same picture file, read-only.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static String newMember(String name, String pwd) throws Exception {
		// Creates a member directly through the register endpoint and returns its memberid, so a
		// test can start from an account without using the registration screen.
		return post("/json/member/register.aspx", "loginname=" + name + "&loginpwd=" + pwd).getString("memberid");
	}

	private static String face(String memberid) {
		try {
			// Reads the member's face field from the detail endpoint. Any exception is wrapped in
			// a RuntimeException so callers need not declare it.
			return post("/json/member/info/detail.aspx", "memberid=" + memberid).getString("face");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

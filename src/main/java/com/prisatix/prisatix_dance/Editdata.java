/*
 * Shows the member's profile and saves edits to it. The Userdata passed in extra "1" fills the
 * labels, and an empty value shows as "未设置". Nickname, real name and QQ are edited in ModifyMsg,
 * and the returned value is shown when onActivityResult sees result code 10, 20 or 30. Sex,
 * birthday and city each POST one field plus memberid to the update endpoint and change the label
 * only when res is 1. A new avatar is picked from the gallery, compressed to a JPEG on a
 * background thread, and handed through timeHandler to replaceimg for upload.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;
import com.summerxia.dateselector.widget.LocationSelectorDialogBuilder;
import com.prisatix.prisatix_dance.Bean.Userdata;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息修改
 * 
 */
public class Editdata extends Activity implements DateTimeSelectorDialogBuilder.OnSaveListener,
		LocationSelectorDialogBuilder.OnSaveLocationLister {
	@ViewInject(R.id.ed_heads)
	private RelativeLayout heads = null;
	@ViewInject(R.id.headimg)
	private ImageView headimg = null;
	@ViewInject(R.id.nickname)
	private TextView nickname = null;
	@ViewInject(R.id.realname)
	private TextView realname = null;
	@ViewInject(R.id.sex)
	private TextView sex = null;
	@ViewInject(R.id.birthday)
	private TextView birthday = null;
	@ViewInject(R.id.qqnumber)
	private TextView qqnumber = null;
	@ViewInject(R.id.cityid)
	private TextView cityid = null;
	private AlertDialog myDialog;

	/**
	 * Request code for the gallery pick, kept apart from the 10, 20 and 30 used for ModifyMsg.
	 */
	private static final int REQUEST_ALBUM = 0;

	/**
	 * Same endpoint as updateurl; this one serves the avatar upload in replaceimg, and updateurl
	 * serves the single-field updates.
	 */
	private String url = Staticdata.SERVICESURL + "/json/member/info/update.aspx";
	private String gendervalue;
	/**
	 * Stays null if the extra is missing; initdata then throws, and initview swallows the
	 * exception.
	 */
	private Userdata data;
	/**
	 * Both selector dialogs are created on first use and reused on later clicks.
	 */
	private DateTimeSelectorDialogBuilder dialogBuilder;
	private LocationSelectorDialogBuilder locationBuilder;
	private static String updateurl = Staticdata.SERVICESURL + "/json/member/info/update.aspx";

	@OnClick(R.id.ed_fn)
	public void OnClicks(View v) {
		switch (v.getId()) {
		case R.id.ed_fn:
			// Result code 1 is set before finishing so the caller can tell that this screen was
			// closed.
			setResult(1);
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.headimg, R.id.modnickname, R.id.modname, R.id.sexview, R.id.birthday_view, R.id.modqq,
			R.id.city_bt, })
	private void replacehead(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.headimg:
			selectedgallery();
			break;
		case R.id.modnickname:
			// ModifyMsg receives a title, the current text, the field key and the code as a
			// string.
			intent.setClass(this, ModifyMsg.class);
			intent.putExtra("name", "修改昵称");
			intent.putExtra("value", nickname.getText().toString());
			intent.putExtra("key", "nickname");
			intent.putExtra("code", "10");
			// onActivityResult switches on the result code, not this request code, so ModifyMsg's
			// returned result code selects which label is updated.
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.modname:
			intent.setClass(this, ModifyMsg.class);
			intent.putExtra("name", "修改姓名");
			intent.putExtra("value", realname.getText().toString());
			intent.putExtra("key", "realname");
			intent.putExtra("code", "20");
			startActivityForResult(intent, 20);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.sexview:
			Updatesex();
			break;
		case R.id.birthday_view:
			if (dialogBuilder == null) {
				dialogBuilder = DateTimeSelectorDialogBuilder.getInstance_2(this);
				dialogBuilder.setOnSaveListener(this);
			}
			dialogBuilder.show();
			break;
		case R.id.modqq:
			intent.setClass(this, ModifyMsg.class);
			intent.putExtra("name", "修改QQ");
			intent.putExtra("value", qqnumber.getText().toString());
			intent.putExtra("key", "qq");
			intent.putExtra("code", "30");
			startActivityForResult(intent, 30);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.city_bt:
			if (locationBuilder == null) {
				locationBuilder = LocationSelectorDialogBuilder.getInstance_2(this);
				locationBuilder.setOnSaveLocationLister(this);
			}
			locationBuilder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 性别
	 */
	private void Updatesex() {
		showdilog(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editdata);
		ViewUtils.inject(this);
		initview();

	}

	private void initview() {
		SetHead.sethead(this, heads);
		// Any exception while reading or displaying the data is ignored, and the labels keep their
		// layout defaults.
		try {
			data = (Userdata) getIntent().getSerializableExtra("1");
			initdata();

		} catch (Exception e) {

		}

	}

	private void initdata() {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(headimg, data.getFace());
		String nicknamevalue = data.getNickname();
		String realnamevalue = data.getRealname();
		gendervalue = data.getGender();
		String birthdayvalue = data.getBirthday();
		String qq = data.getQq();
		String city = data.getCity();
		settext(nickname, nicknamevalue);
		settext(realname, realnamevalue);
		settext(sex, gendervalue);
		settext(birthday, birthdayvalue);
		settext(qqnumber, qq);
		settext(cityid, city);
	}

	/**
	 * Only an exact empty string gets the placeholder text in the appbg color; any other value is
	 * shown in the defaulttext color.
	 */
	public void settext(TextView view, String value) {

		if ("".equals(value)) {
			view.setText("未设置");
			view.setTextColor(getResources().getColor(R.color.appbg));
		} else {
			view.setText(value);
			view.setTextColor(getResources().getColor(R.color.defaulttext));
		}

	}

	/**
	 * 相册选择图片
	 */
	private void selectedgallery() {
		// Opens the system picker over external images; the choice arrives in onActivityResult
		// under REQUEST_ALBUM.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_ALBUM);
	}

	/**
	 * 选中上传图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An image is only processed when the picker returned a selection.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ALBUM:
				try {
					ContentResolver resolver = getContentResolver();
					Uri uri = data.getData();
					// Loads the full picked image into memory; compressImageByQuality works from
					// this Bitmap.
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, uri);
					String[] proj = { "_data" };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow("_data");
					cursor.moveToFirst();
					cursor.getString(column_index);

					// The output file name is the current time formatted down to the second,
					// placed under the directory from SDPath.getSDPath.
					String priname = (String) DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA));
					compressImageByQuality(bm, SDPath.getSDPath(this) + "/" + priname + ".jpg");

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
		// Runs for every result; a gallery pick returns RESULT_OK, which is -1, so it never
		// matches the 10, 20 or 30 cases.
		switch (resultCode) {
		case 10:
			// ModifyMsg returns the edited text in the extra "newvalue".
			String newnkname = data.getStringExtra("newvalue");
			settext(nickname, newnkname);
			break;
		case 20:
			String newrname = data.getStringExtra("newvalue");
			settext(realname, newrname);
			break;
		case 30:
			String newqq = data.getStringExtra("newvalue");
			settext(qqnumber, newqq);
			break;
		default:
			break;
		}
	}

	/**
	 * 图片大小处理压缩
	 * 
	 * @param bitmap
	 * @param imgPath
	 */
	public void compressImageByQuality(final Bitmap bitmap, final String imgPath) {
		// This dialog is dismissed by timeHandler once the upload starts, or in the catch below if
		// writing the file fails.
		ProgressDilog.showdilog(this, "请稍后");
		new Thread(new Runnable() {
			private int options;

			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality starts at 20 and drops by 10 while the JPEG is over 1000 KB, so there
				// are at most three passes: 20, 10, then 0, which stops the loop whatever the
				// size.
				options = 20;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// Integer KB: 1,025,000 bytes / 1024 = 1000, which is not above 1000, so that
				// output is kept at the current quality.
				while ((baos.toByteArray().length / 1024) > 1000) {
					baos.reset();// 重置baos即清空baos
					options -= 10;// 每次都减少10
					if (options < 0) {
						options = 0;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
					if (options == 0) {
						break;
					}
				}
				FileOutputStream fos;
				try {
					// The compressed bytes are written to imgPath; the path is then passed to
					// timeHandler, which was created with the Activity and handles the upload in
					// handleMessage.
					fos = new FileOutputStream(new File(imgPath));
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					Message message = Message.obtain();
					message.what = 1;
					message.obj = imgPath;
					timeHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// The handler is never reached on this path, so the progress dialog is closed
					// here instead.
					ProgressDilog.dismiss();
				}
			}

		}).start();
	}

	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String path = (String) msg.obj;
				replaceimg(headimg, path, "face");

				// The dialog is closed as soon as the upload request has been sent; the upload
				// callbacks do not touch it.
				ProgressDilog.dismiss();
				break;
			}
		};
	};

	/**
	 * 个人修改图片
	 * 
	 * @param view
	 * @param path
	 * @param key
	 */
	private void replaceimg(final View view, final String path, String key) {

		// 指定一个自定义的参数名称和值
		RequestParams params = new RequestParams();
		// 头像视图时附带图片文件
		if (view.getId() == R.id.headimg) {
			// The file is attached only for the avatar view, and headimg is what timeHandler
			// passes in.
			params.addBodyParameter(key, new File(path));
		}
		// The member id here comes from the passed Userdata; the other update methods use
		// Staticdata.getuserid.
		String memberid = data.getMemberid();
		params.addBodyParameter("memberid", memberid);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				iphonedlong.showdilog(Editdata.this, "修改失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// res 0 means the server rejected the update, and its msg is shown; any other
					// value counts as success.
					if (res == 0) {
						String msg = json.getString("msg");
						iphonedlong.showdilog(Editdata.this, msg);
					} else {
						if (view.getId() == R.id.headimg) {
							BitmapUtils bitmapUtils = new BitmapUtils(Editdata.this);
							// After a successful upload the avatar shows the local compressed file
							// at path.
							bitmapUtils.display(view, path);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 性别选择
	 * 
	 * @param context
	 */
	public void showdilog(Context context) {

		// The dialog is held in a field so the choice listeners can close it; each call
		// replaces the previous instance.
		myDialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// shown; replacing the window content afterward puts the custom layout in its place.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.choosesex);
		myDialog.getWindow().findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so a slow reply leaves only the
				// progress dialog on screen.
				myDialog.dismiss();
				String value = "女";
				setsex(value, Editdata.this);
			}
		});

		myDialog.getWindow().findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				String value = "男";
				setsex(value, Editdata.this);

			}
		});

	}

	/**
	 * Sends the chosen label text as the gender value; the on-screen label changes only after the
	 * server confirms the update.
	 */
	public void setsex(final String sexvalue, final Context context) {
		ProgressDilog.showdilog(this, "正在修改...");
		RequestParams params = new RequestParams();
		String userid = Staticdata.getuserid();
		params.addBodyParameter("memberid", userid);
		params.addBodyParameter("gender", sexvalue);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(context, "操作失败，请检查网络");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("-------", response.result);
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// Only res 1 counts as success here; any other value closes the progress
					// dialog without a message.
					if (res == 1) {
						Editdata.this.sex.setText(sexvalue);
						iphonedlong.toast(context, "修改成功");
					}
					ProgressDilog.dismiss();
				} catch (JSONException e1) {
					e1.printStackTrace();
					iphonedlong.toast(context, "修改失败");
					ProgressDilog.dismiss();
				}
			}
		});

	}

	@Override
	public void onSaveSelectedDate(String selectedDate) {
		// Called by the date selector when the user saves a date; the formatted string is sent as
		// is.
		setdate(selectedDate);
	}

	private void setdate(final String date) {
		ProgressDilog.showdilog(this, "正在修改...");
		String userid = Staticdata.getuserid();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", userid);
		params.addBodyParameter("birthday", date);
		httpUtils.send(HttpRequest.HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(Editdata.this, "请求超时,请检查网络");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					if (res == 1) {
						// The label is set directly with the confirmed date, not through settext.
						Editdata.this.birthday.setText(date);
						iphonedlong.toast(Editdata.this, "修改成功");
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					iphonedlong.toast(Editdata.this, "操作失败");
					ProgressDilog.dismiss();
				}

			}
		});

	}

	@Override
	public void onSaveLocation(final String location, String provinceId, String cityId) {
		// Only the location text is sent to the server.
		setaddress(location);
	}

	private void setaddress(final String location) {
		ProgressDilog.showdilog(this, "正在修改...");
		String userid = Staticdata.getuserid();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", userid);
		params.addBodyParameter("city", location);
		httpUtils.send(HttpRequest.HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(Editdata.this, "请求超时,请检查网络");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					if (res == 1) {
						// On success the label shows the same location string that was sent.
						Editdata.this.cityid.setText(location);
						iphonedlong.toast(Editdata.this, "修改成功");
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					iphonedlong.toast(Editdata.this, "操作失败");
					e.printStackTrace();
					ProgressDilog.dismiss();
				}

			}
		});

	}

}

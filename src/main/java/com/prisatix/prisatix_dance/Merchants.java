/*
 * Runs a merchant sign-up screen that gathers shop text fields, a city picked in CityChoose, four
 * images (logo, license, ID front and back) and an SMS verification code, then posts them all as
 * one multipart request. An image slot click stores a slot index in Staticdata.judge and opens a
 * bottom dialog. Gallery picks are recompressed on a background thread and camera shots are
 * cropped in place. Both end in judgeimg, which stores the path in Staticdata and shows it.
 * timeHandler brings worker and network results back to the main thread: saved images (what 1) and
 * a successful SMS send (what 2, which sets the accepted code and a 60 s resend cooldown).
 * Submission only goes ahead once the code, phone number, fields, city and ID number all pass
 * their checks.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.prisatix.prisatix_dance.Bean.CityID;
import com.prisatix.prisatix_dance.utils.ExcelCreateUserAction;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.Xmlutil;
import com.prisatix.prisatix_dance.utils.iphonedlong;
import com.prisatix.prisatix_dance.utils.isphone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Merchants extends Activity {
	private Button gallery;
	private Button pictures;
	private Button cancel;
	/**
	 * Request codes for onActivityResult. The crop step uses 3 and the city chooser comes back
	 * through result code 10, so these values must stay apart from those.
	 */
	private static final int CAMERA = 1;
	private static final int REQUEST_ALBUM = 0;
	/**
	 * File URI that the camera writes to and the crop reads and overwrites. It is saved in
	 * onSaveInstanceState so it survives the activity being recreated while the camera app is in
	 * front.
	 */
	private Uri imageUri;
	private Dialog dialog;
	private String releaseurl = Staticdata.SERVICESURL + "/json/shop/add.aspx";
	/**
	 * SMS gateway endpoint, which can be overridden through the dance.sms system property.
	 */
	private String sendurl = System.getProperty("dance.sms", "http://106.ihuyi.cn/webservice/sms.php?method=Submit");
	// Null, so no entered code can match until an SMS code has been sent
	private String msmvalue;
	private String sentto;// 验证码发往的手机号
	@ViewInject(R.id.mer_heads)
	private RelativeLayout head = null;
	/**
	 * Empty until CityChoose returns; dataall refuses to submit while it is still empty.
	 */
	private String cityid="";
	@ViewInject(R.id.add)
	private ImageView add = null;
	@ViewInject(R.id.license)
	private ImageView license = null;
	@ViewInject(R.id.idcardpositive)
	private ImageView idcardpositive = null;
	@ViewInject(R.id.idcardreverse)
	private ImageView idcardreverse = null;
	@ViewInject(R.id.shopname)
	private EditText shopname = null;
	@ViewInject(R.id.addr)
	private EditText addr = null;
	@ViewInject(R.id.contact)
	private EditText contact = null;
	@ViewInject(R.id.qq)
	private EditText qq = null;

	@ViewInject(R.id.phoennumber)
	private EditText phoennumber = null;

	@ViewInject(R.id.code)
	private EditText code = null;

	@ViewInject(R.id.Idcardnumber)
	private EditText Idcardnumber = null;
	@ViewInject(R.id.msm)
	private TextView msm = null;

	@ViewInject(R.id.cityname)
	private TextView cityname = null;
	/**
	 * True for 60 s after a successful SMS send; HttpCode refuses new sends while it is set.
	 */
	private boolean bool = false;
	/**
	 * Code generated by the latest send attempt. It only becomes msmvalue once the gateway reports
	 * success, so a failed send leaves the previously accepted code in place.
	 */
	private int rd;
	@OnClick(R.id.mer_fn)
	private void OnheadOnclick(View v) {
		switch (v.getId()) {
		case R.id.mer_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The chosen city comes back in onActivityResult under result code 10, not request code 10.
	 */
	@OnClick(R.id.city)
	private void OnCityClick(View v){
		switch (v.getId()) {
		case R.id.city:
			Intent intent = new Intent();
			intent.setClass(Merchants.this, CityChoose.class);
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.push_left_ins,
					R.anim.push_left_outs);
			break;

		default:
			break;
		}
	}
	/**
	 * The four image slots set Staticdata.judge before opening the picker. judgeimg reads it when
	 * the image returns, so clicking another slot before then sends the image to the newer slot.
	 */
	@OnClick({ R.id.add, R.id.license, R.id.idcardpositive, R.id.idcardreverse,
			R.id.msm, R.id.sbmit })
	private void OnBodyOnclick(View v) {
		switch (v.getId()) {

		case R.id.add:
			Staticdata.judge = 0;
			showDialog();
			break;

		case R.id.license:
			Staticdata.judge = 1;
			showDialog();
			break;

		case R.id.idcardpositive:
			Staticdata.judge = 2;
			showDialog();
			break;

		case R.id.idcardreverse:
			Staticdata.judge = 3;
			showDialog();
			break;
		case R.id.msm:
			getvalidationresults();
			break;
		case R.id.sbmit:
			submitdata();
			break;
		default:
			break;
		}
	}

	private void getvalidationresults() {
		String number = phoennumber.getText().toString();

		HttpCode(number);
	}

	/**
	 * Checks run in order: cooldown first, then an empty number, then the mobile-number format;
	 * only after all three is a code generated and sent.
	 */
	private void HttpCode(String number) {

		if (bool) {
			iphonedlong.toast(Merchants.this, "两次发送间隔太短,请稍后再试");
		} else if ("".equals(number)) {
			iphonedlong.toast(Merchants.this, "请填写手机号码 ");
		} else {
			if(isphone.isMobileNum(number)){
				// nextInt(900000) gives 0 to 899999, so adding 100000 yields a six-digit code from
				// 100000 to 999999.
				rd = new SecureRandom().nextInt(900000) + 100000;
				RequestParams params = new RequestParams();
				params.addBodyParameter("account", "YOUR_SMS_ACCOUNT");
				params.addBodyParameter("password", "YOUR_SMS_PASSWORD");
				params.addBodyParameter("mobile", number);
				params.addBodyParameter("content", "您的验证码是：" + rd + "。请不要把验证码泄露给其他人。");
				HttpUtils utils = new HttpUtils();
				ProgressDilog.showdilog(Merchants.this, "请稍后");
				utils.send(HttpRequest.HttpMethod.POST, sendurl, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								iphonedlong.showdilog(Merchants.this, "网络超时");
								ProgressDilog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ProgressDilog.dismiss();
								System.out.println(responseInfo.result);
								// Xmlutil.getcode pulls the gateway status from the XML reply.
								// Status "2" is treated as success, "4085" as the daily limit, and
								// anything else as failure.
								String code = Xmlutil.getcode(responseInfo.result);
								if ("2".equals(code)) {
									// sentto is recorded only on success. dataall later requires
									// the phone field to still equal it, so editing the number
									// after sending invalidates the code.
									sentto = number;
									Toast.makeText(Merchants.this,
											"发送成功，等待验证码", Toast.LENGTH_SHORT)
											.show();
									// The accepted code and the cooldown are set in timeHandler's
									// what 2 branch, not here.
									Message message = Message.obtain();
									message.what = 2;
									timeHandler.sendMessage(message);
								} else if ("4085".equals(code)) {
									Toast.makeText(Merchants.this, "今日发送达到上限",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(Merchants.this,
											"短信发送失败", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			}else{
				iphonedlong.showdilog(Merchants.this, "无效号码");
			}
		}

	}

	private void submitdata() {

		dataall();
	}

	/**
	 * Validation order: code present, code and phone matching the last successful send, all fields
	 * and image paths non-empty, city chosen, ID number check, then upload.
	 */
	private void dataall() {
		String nbcode = code.getText().toString();
		if ("".equals(nbcode)) {
			iphonedlong.toast(Merchants.this, "请输入验证码");
		} else if (!nbcode.equals(msmvalue) || !phoennumber.getText().toString().equals(sentto)) {
			iphonedlong.toast(Merchants.this, "验证码错误");
		} else {

			RequestParams params = new RequestParams();
			String number = phoennumber.getText().toString();
			String name = shopname.getText().toString();
			String idnumber = Idcardnumber.getText().toString();
			String address = addr.getText().toString();
			String qqnumber = qq.getText().toString();
			String realname = contact.getText().toString();
			// The image paths live in Staticdata and are filled by judgeimg; any slot still empty
			// blocks submission with the incomplete-form toast.
			if (!"".equals(name) && !"".equals(address) && !"".equals(qqnumber)
					&& !"".equals(realname)&& !"".equals(Staticdata.logopath)
					&& !"".equals(Staticdata.license)&& !"".equals(Staticdata.cardpositive)
					&& !"".equals(Staticdata.cardreverse)&& !"".equals(idnumber)&&!"".equals(number)) {
				if("".equals(cityid)){
					
					iphonedlong.toast(Merchants.this, "请选择城市");
				}else{
					// Submission proceeds only when IDCardValidate returns false for the entered
					// number.
					if (ExcelCreateUserAction.IDCardValidate(idnumber)) {
						
						iphonedlong.toast(Merchants.this, "身份证格式错误");
					} else {
						String userid=Staticdata.getuserid();
						params.addBodyParameter("name", name);
						params.addBodyParameter("placeid", cityid);
						params.addBodyParameter("idnumber", idnumber);
						params.addBodyParameter("address", address);
						params.addBodyParameter("mobile", number);
						params.addBodyParameter("qq", qqnumber);
						params.addBodyParameter("realname", realname);
						// Coordinates are appended to an empty string so they are sent as text
						// body parameters.
						params.addBodyParameter("lat", Staticdata.getlat()+"");
						params.addBodyParameter("lng", Staticdata.getlng()+"");
						params.addBodyParameter("memberid", userid);
						// The four images are sent as multipart file parts read from the paths
						// judgeimg stored.
						params.addBodyParameter("logo",
								new File(Staticdata.logopath));
						params.addBodyParameter("license",
								new File(Staticdata.license));
						params.addBodyParameter("idfront",
								new File(Staticdata.cardpositive));
						params.addBodyParameter("idback",
								new File(Staticdata.cardreverse));
						
						uploadMethod(params, releaseurl);
					}
				}
			} else {
				iphonedlong.toast(Merchants.this, "资料未填写完成");
			}

		}

	}

	/**
	 * The pick result arrives under REQUEST_ALBUM with the chosen image's content URI in the
	 * intent data.
	 */
	private void addimg() {
		Intent i = new Intent(Intent.ACTION_PICK, 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		startActivityForResult(i, REQUEST_ALBUM);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchants);
		ViewUtils.inject(this);
		initview();
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Called from each onCreate, so Staticdata's shared image state is reset via setdefault
	 * whenever this screen is created.
	 */
	private void initview() {
		Staticdata.setdefault();
		SetHead.sethead(this, head);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request results are handled only on RESULT_OK; the city chooser's result code 10 is
		// handled separately below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The picked image is decoded to a bitmap and re-encoded to a new timestamped JPEG
			// under SDPath, so the slot gets the compressed copy rather than the original file.
			case REQUEST_ALBUM:
				try {
					ContentResolver resolver = getContentResolver();
					Uri uri = data.getData();
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver,
							uri);
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);

					cursor.moveToFirst();

					cursor.getString(column_index);
					// The hh pattern is a 12-hour hour, so names taken twelve hours apart within
					// one day can coincide.
					String priname = (String) DateFormat.format(
							"yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
					compressImageByQuality(
							bm,
							SDPath.getSDPath(Merchants.this)
									+ "/"
									+ priname + ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The camera wrote its photo to imageUri; that same file is now cropped in place.
			case CAMERA:
				cropImageUri(imageUri);
				break;
			// The crop wrote back to imageUri, so its path is the final image for the current
			// slot.
			case 3:
				if (imageUri != null) {
					Log.e("==============", imageUri.getPath());
				}
				judgeimg(imageUri.getPath());
				break;

			default:
				break;
			}
		}
		// The CityChoose result carries a CityID under the "City" extra; its name is shown and its
		// id is kept for the placeid parameter.
		if(resultCode==10){
			CityID cityID=(CityID) data.getExtras().getSerializable("City");
			cityname.setText(cityID.getName());
			cityid=cityID.getId();
		}
		
		
	}

	/**
	 * Compression and file writing run on a new thread. The saved path comes back through
	 * timeHandler (what 1), so judgeimg touches views on the main thread.
	 */
	public void compressImageByQuality(final Bitmap bitmap,
			final String imgPath) {
		new Thread(new Runnable() {
			private int options;

			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Worked trace: the first encode is at quality 20. If it is over 1000 KB, the
				// image is re-encoded at 10, and then at 0, where the loop stops. That makes at
				// most three encodes, and the quality-0 result is written even if it is still
				// larger.
				options = 20;
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// Lower the JPEG quality until the image is at most about 1000 KB
				while (baos.toByteArray().length / 1024 > 1000) {
					baos.reset();
					options -= 10;
					options = options < 0 ? 0 : options;
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					if (options == 0)
						break;
				}
				try {
					FileOutputStream fos = new FileOutputStream(new File(
							imgPath));
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
					// Posted only after the write succeeds; an exception skips it and leaves the
					// slot unchanged.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = imgPath;
					timeHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	
	// what 1: compressed image saved; what 2: SMS code sent, start the 60 s resend cooldown
	private Handler timeHandler = new Handler() {
		// Created as a field of the activity, so it is bound to the main looper and its handling
		// runs on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String path = (String) msg.obj;
				judgeimg(path);
				break;
			case 2:
				// The accepted code is copied from rd only here, after the gateway reported
				// success.
				msmvalue = rd + "";
				bool = true;
				msm.setText("请等待验证");
				// After 60 000 ms a new main-thread Handler clears the cooldown and restores the
				// button text.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						bool = false;
						msm.setText("获取验证码");
					}
				}, 60000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Slot index 0 is the logo, 1 the license, 2 the ID front and 3 the ID back; any other judge
	 * value leaves everything unchanged.
	 */
	private void judgeimg(String path) {
		BitmapUtils bitmapUtils = new BitmapUtils(Merchants.this);
		switch (Staticdata.judge) {
		case 0:
			Staticdata.logopath = path;
			bitmapUtils.display(add, path);
			break;
		case 1:
			Staticdata.license = path;
			bitmapUtils.display(license, path);
			break;
		case 2:
			Staticdata.cardpositive = path;
			bitmapUtils.display(idcardpositive, path);
			break;
		case 3:
			Staticdata.cardreverse = path;
			bitmapUtils.display(idcardreverse, path);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates a fresh chooser view on each call and shows it as a full-width dialog with the menu
	 * animation, dismissable by touching outside.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		gallery = (Button) view.findViewById(R.id.tuku);
		pictures = (Button) view.findViewById(R.id.paizhao);
		cancel = (Button) view.findViewById(R.id.quxiao);
		initclick();
		dialog = new Dialog(Merchants.this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// A y offset equal to the display height, with full width and wrapped height, pushes the
		// dialog toward the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;


		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Each button dismisses the dialog first; listeners are rebound on every showDialog because
	 * the buttons come from a newly inflated view.
	 */
	private void initclick() {
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				addimg();
			}
		});
		pictures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				selectedpictures();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * The camera writes a full-size photo to a timestamped file under SDPath. imageUri is kept so
	 * the CAMERA result can crop that same file.
	 */
	private void selectedpictures() {

		String priname = (String) DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA));
		File picture = new File(SDPath.getSDPath(Merchants.this), priname
				+ ".jpg");
		imageUri = Uri.fromFile(picture);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(camera, CAMERA);
	}

	
	/**
	 * Requests a square crop (aspect 5:5) scaled to 500×500 and written back over the same URI.
	 * Setting return-data to false makes the image come back as that file rather than as intent
	 * data; the result arrives as request code 3.
	 */
	private void cropImageUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}

	
	/**
	 * A res of 0 shows the server message and keeps the form open. Any other res shows it, sets
	 * result 1 and finishes. The progress dialog is dismissed on success, on JSON errors and on
	 * network failure.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {
		ProgressDilog.showdilog(Merchants.this, "正在上传");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							String msg = json.getString("msg");
							if (res == 0) {
								iphonedlong.showdilog(Merchants.this, msg);
							} else {
								iphonedlong.showdilog(Merchants.this, msg);
									setResult(1);
									finish();
							}
							
							
							ProgressDilog.dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						iphonedlong.showdilog(Merchants.this, "发布失败");
						ProgressDilog.dismiss();
					}

				});
	}

}

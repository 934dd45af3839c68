package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;
import com.prisatix.wudao.adapter.AddImgAdapterList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表留言: 文字和图片以multipart提交, 成功后返回结果码100让留言列表重新加载
 */
public class OneActivity extends Activity {

	private static final int REQUEST_ALBUM = 1;
	private static final int CAMERA = 2;
	private String url = Staticdata.SERVICESURL + "/json/member/article/add.aspx";
	@ViewInject(R.id.head)
	private RelativeLayout head = null;
	@ViewInject(R.id.conts)
	private EditText conts = null;
	@ViewInject(R.id.gvadd)
	private GridView gvadd = null;
	/** 图片路径, 最后一项"1"是"添加图片"格子 */
	private List<String> imgs = new ArrayList<String>();
	private AddImgAdapterList adapter;
	private Dialog dialog;
	private Uri imageUri;

	@OnClick(R.id.release)
	private void OnReleaseClick(View v) {
		String contents = conts.getText().toString();
		if ("".equals(contents.trim())) {
			iphonedlong.toast(this, "请输入留言内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", Staticdata.getuserid());
		params.addBodyParameter("contents", contents);
		for (int i = 0; i < imgs.size(); i++) {
			if (!"1".equals(imgs.get(i))) {
				params.addBodyParameter("img" + i, new File(imgs.get(i)));
			}
		}
		ProgressDilog.showdilog(this, "正在发表");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDilog.dismiss();
						iphonedlong.toast(OneActivity.this, "发表失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDilog.dismiss();
						try {
							JSONObject json = new JSONObject(arg0.result);
							iphonedlong.toast(OneActivity.this, json.getString("msg"));
							if (json.getInt("res") == 1) {
								setResult(100);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							iphonedlong.toast(OneActivity.this, "发表失败");
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one);
		ViewUtils.inject(this);
		SetHead.sethead(this, head);
		imgs.add("1");
		adapter = new AddImgAdapterList(this, imgs);
		gvadd.setAdapter(adapter);
		gvadd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("1".equals(adapter.getItem(position))) {
					showDialog();
				}
			}
		});
	}

	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		((Button) view.findViewById(R.id.tuku)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			}
		});
		((Button) view.findViewById(R.id.paizhao)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				File dir = new File(SDPath.getSDPath(OneActivity.this));
				dir.mkdirs();
				imageUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(camera, CAMERA);
			}
		});
		((Button) view.findViewById(R.id.quxiao)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			path = copyimg(data.getData());
		} else if (requestCode == CAMERA && imageUri != null) {
			path = imageUri.getPath();
		}
		if (path != null) {
			// 新图片放在"添加图片"格子前面
			imgs.add(imgs.size() - 1, path);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 把图库选中的图片复制成本地文件, 以便作为文件上传
	 */
	private String copyimg(Uri uri) {
		try {
			File dir = new File(SDPath.getSDPath(this));
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			iphonedlong.toast(this, "图片读取失败");
			return null;
		}
	}
}

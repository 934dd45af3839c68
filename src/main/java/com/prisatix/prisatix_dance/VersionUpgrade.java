/*
 * Lets the user download a new app package and hand it to the system installer. The caller
 * supplies the download address and the new version label as extras, and the screen shows that
 * label. The download button toggles between starting a download and cancelling the running one,
 * with the idle flag recording which. Progress from the download callback is wrapped in a Progress
 * object and passed to a Handler that updates the bar.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.Bean.Progress;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.VersionUtisl;

import java.io.File;

/**
 * 版本升级
 * 
 */
public class VersionUpgrade extends Activity {
	// 下载包url
	private String downloadurl = "";
	// 版本号
	private String versioncode = "";
	/**
	 * Handle of the running download, set by downloadapp and used to cancel it.
	 */
	private HttpHandler handler;
	/**
	 * True when no download is running; onLoading clears it and success, failure or cancel set it
	 * back.
	 */
	private boolean idle = true;
	@ViewInject(R.id.VersionUpgrade_fn)
	private ImageView fn = null;
	@ViewInject(R.id.VersionUpgrade_heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.packagemsg)
	private TextView packagemsg = null;
	@ViewInject(R.id.download)
	private Button download = null;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1 = null;
	/**
	 * Receives what=1 messages carrying a Progress and sets the bar in percent.
	 */
	private Handler ProgressBarHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Progress progress = (Progress) msg.obj;
				// 开始设置进度条
				Long current = progress.getCurrent();
				Long total = progress.getTotal();
				// Multiplied while still long, so large byte counts do not overflow: 512000 of
				// 2048000 gives 51200000 / 2048000 = 25.
				int percentage = (int) ((current * 100) / total);
				Log.e("==========", current + "--" + total);
				progressBar1.setMax(100);
				progressBar1.setProgress(percentage);
				break;

			default:
				break;
			}
		};
	};

	@OnClick(R.id.VersionUpgrade_fn)
	private void OnFnClick(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
	}

	@OnClick(R.id.download)
	private void Download(View view) {
		if (idle) {
			downloadapp();
		} else {
			// Only reached after onLoading has run, so the handle is already set here.
			handler.cancel();
			idle = true;
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * 下载更新
	 */
	private void downloadapp() {
		try {
			// The package file name uses the version reported by VersionUtisl.getVersion, not the
			// versioncode extra.
			String version = VersionUtisl.getVersion(this);
			final String path = SDPath.getSDPath(this) + "/wudao_app" + version
					+ ".apk";
			HttpUtils http = new HttpUtils();
			handler = http.download(downloadurl, path, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// For a download the flag passed in is false, so idle turns false and
							// the next button tap cancels.
							idle = isUploading;
							download.setText("取消下载");
							progressBar1.setVisibility(View.VISIBLE);
							// 封装到Message对象，交给Handler更新进度条
							Message message = Message.obtain();
							message.what = 1;
							Progress progress = new Progress(total, current);
							message.obj = progress;
							ProgressBarHandler.sendMessage(message);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							idle = true;
							// 完成后更新按钮文字并隐藏进度条
							download.setText("已经是最新版本");
							progressBar1.setVisibility(View.GONE);
							// 跳转安装界面
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The saved file is opened with the package-archive MIME type so the
							// system installer handles it.
							intent.setDataAndType(Uri.fromFile(new File(path)),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							idle = true;
							download.setText("更新失败,重新更新");
							progressBar1.setVisibility(View.GONE);
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.versionupgrade);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		progressBar1.setIndeterminate(false);
		SetHead.sethead(this, head);// 设置头部控件尺寸
		// The extras must be read before initpackagemsg, which shows versioncode.
		getdownloadurl();
		initpackagemsg();// 初始化包信息
	}

	private void initpackagemsg() {
		packagemsg.setText("舞蹈" + "(" + versioncode + ")");
	}

	/**
	 * 读取下载的url
	 */
	private void getdownloadurl() {
		Intent intent = getIntent();
		// If an extra is missing, its field becomes null.
		downloadurl = intent.getStringExtra("url");
		versioncode = intent.getStringExtra("versioncode");
	}
}

// Stand-in for ShareSDK's OnekeyShare: keeps what the setters give; show(Context) shows the Toast "分享: " + title,
// so that a run can see that sharing was opened, and logs the shared text and URL.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private String imageUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share " + title + " (" + titleUrl + "): " + text + " " + url + " / " + comment
				+ " / " + site + " " + siteUrl + " / " + imageUrl);
		Toast.makeText(context, "分享: " + title, Toast.LENGTH_SHORT).show();
	}
}

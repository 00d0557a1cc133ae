/*
 * Loads a web page with WebView geolocation and DOM storage turned on, and asks the user through a
 * dialog before a page is given location access. It also starts a Baidu location fix and sends the
 * result into the page as a JSON string under the "GPSLocation" event. onCreate resolves the URL,
 * configures the settings, installs both clients, loads the page and then starts GPS with
 * mListener. The listener asks the application to stop GPS after each result it receives, whether
 * the result is a fix or an error.
 */
package com.fenvero.dingdudu.activity.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.briribex.common.util.StringUtil;
import com.briribex.data.cfg.ConfigUtil;
import com.briribex.org.widget.webview.utils.EcWebTag;
import com.briribex.org.widget.webview.webkit.EcWebChromeClient;
import com.briribex.org.widget.webview.webkit.EcWebViewClient;
import com.fenvero.dingdudu.MyApplication;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.activity.WebBaseActivity;
import com.fenvero.dingdudu.ui.widget.AlertDialogBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支持网页定位的WebActivity
 */
public class OpenGPSWebActivity extends WebBaseActivity {
	/**
	 * 链接地址
	 */
	private String url;

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		this.url = this.getIntent().getStringExtra(EcWebTag.TAG_URL);
		// The raw intent URL is joined with the configured "weblocal" head, and the joined value
		// is what gets loaded and checked by isShowProgressWithPageLoad.
		this.url = StringUtil.joinLocalUrl(ConfigUtil.newInstance(this).getLinkUrlHeadByType("weblocal"), this.url);
		ecWebView.getSettings().setDatabaseEnabled(true);
		// Geolocation permission data is stored under the app-private "database" directory.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		ecWebView.getSettings().setGeolocationDatabasePath(dir);
		ecWebView.getSettings().setGeolocationEnabled(true);

		ecWebView.getSettings().setDomStorageEnabled(true);

		ecWebView.setEcWebChromeClient(new EcWebChromeClient(ecWebView) {
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				final AlertDialogBase alertDialogBase = new AlertDialogBase(OpenGPSWebActivity.this);
				alertDialogBase.setMessage("是否允许手机查询地理位置？");
				alertDialogBase.setTitle(R.string.dialog_text_title);
				alertDialogBase.addPositiveButton(getString(R.string.dialog_text_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Grants access and passes retain true, so the WebView remembers the grant
						// for this origin.
						callback.invoke(origin, true, true);
						alertDialogBase.dismiss();
					}
				});
				alertDialogBase.addNegativeButton(getString(R.string.dialog_text_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Denies access with retain false, so the same origin can prompt again on
						// a later request.
						callback.invoke(origin, false, false);
						alertDialogBase.dismiss();
					}
				});
				alertDialogBase.setCancelable(false);
				alertDialogBase.show();

				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		ecWebView.setWebViewClient(new EcWebViewClient(ecWebView) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				final Timer timer = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						timer.cancel();
					}
				};

				timer.schedule(tt, 50);
			}
		});
		ecWebView.loadUrl(url);
		// Starts location after the page load is queued; the result arrives asynchronously in
		// mListener.
		MyApplication.getInstance().startGps(mListener);
	}

	/**
	 * Maps a fix to JSON. A null location or a server, network or criteria error gives
	 * {"returncode":"-1"}. Any other fix gives returncode "0" with info, lng, lat, province, city
	 * and area, each as a quoted string.
	 */
	public BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String strData = null;
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				strData = "{ \"returncode\": \"-1\"}";
				ecWebView.loadPriceExcEventCallBack("GPSLocation", strData);
			} else {
				if (location.getLocType() == BDLocation.TypeNetWorkException || location.getLocType() == BDLocation.TypeCriteriaException) {//查不到位置信息的时候
					strData = "{ \"returncode\": \"-1\"}";
					ecWebView.loadPriceExcEventCallBack("GPSLocation", strData);

				} else {
					// Numbers are concatenated as text, so longitude 116.4 becomes "lng":"116.4".
					// A null address becomes the text null inside the quotes.
					strData = "{ \"info\": \"" + location.getAddrStr() + "\", \"returncode\": \"0\", \"lng\":\"" + location.getLongitude() + "\", \"lat\":\"" + location.getLatitude() + "\", \"province\":\"" + location.getProvince() + "\", \"city\":\""
							+ location.getCity() + "\", \"area\":\"" + location.getDistrict() + "\"}";
					ecWebView.loadPriceExcEventCallBack("GPSLocation", strData);
				}
			}
			MyApplication.getInstance().stopGps(mListener);

		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}
	};

	@Override
	public boolean isShowProgressWithPageLoad() {
		// The progress display is used only when the resolved URL is an http URL.
		return StringUtil.isHttpUrl(url);
	}
}

/*
 * Shows the installed version name, asks the server in the background whether a newer version
 * exists, and on request downloads the package to external storage and opens the system installer.
 * onCreate binds the views and creates the handler and the progress dialog before starting
 * checkNewestVersionAsyncTask. Its background step fills m_newVerName, m_DownloadUrl and
 * m_newMessage for onPostExecute and the update button to read. The button starts a download
 * thread that writes to getApkFile and then posts down or downFailed to m_mainHandler. down
 * launches update, which resolves the same file again, so both depend on m_newVerName staying
 * unchanged between them.
 */
package com.zenvora.chat.main.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.chat.R;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.common.util.sys.InstallUtil;
import com.zenvora.chat.config.DemoServers;
import com.zenvora.chat.uikit.common.activity.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends UI implements View.OnClickListener {

	// 定义当前类使用的变量
	String m_DownloadUrl; // 下载路径
	String m_newMessage; // 更新信息
	String  m_newVerName; // 最新版本号

	private TextView app_local_version; // 本地版本号
	private TextView app_server_version; // 服务器版本号
	private Button  app_update_button; // 检查更新按钮
	private TextView  app_update_message; // 更新信息

	private ImageView  about_back; // 返回按钮

	private String m_result; // 服务器返回的数据
	private String  m_LowVersion; // 要求的最小版本
	private String m_errnoNum; // 服务器反馈的状态

	ProgressDialog m_progressDlg; //显示等待的进度条
	/**
	 * Created in initVariable on the main thread; download threads post their UI work through it.
	 */
	Handler m_mainHandler;  //向主线程发消息
	String m_apkSuffix; //需要更新文件的后缀

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		Util.setStatusBarTintColor(this);
		findViews();
		// Must run before any download, which uses the handler and the dialog created here.
		initVariable(); // 变量初始化
		// Runs before the check completes, while m_newVerName and m_newMessage are still null, so
		// the version comparison is false here; onPostExecute calls it again with the server
		// values.
		initViewData(); //  控件初始化

		new checkNewestVersionAsyncTask().execute(); // 调用异步函数，给服务器发送请求

		Log.i("HttpRequest:", "完成 ");

	}

	private void findViews() {
		app_local_version = findViewById(R.id.app_local_version);
		app_server_version = findViewById(R.id.app_server_version);
		app_update_message = findViewById(R.id.app_update_message);
		app_update_button = findViewById(R.id.app_update_button);
		app_update_button .setClickable(true);
		app_update_button.setOnClickListener(this);
		about_back = findView(R.id.about_back);
		about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AboutActivity.this.finish();
			}
		});

	}

	private void initViewData() {
		String local = InstallUtil.getVersionName(AboutActivity.this,
				"com.zenvora.chat");
		app_local_version.setText("擦肩  " + local); // 显示的是本地版本号
		// 本地版本和服务器版本一样时，显示提示信息
		if (local.equals(m_newVerName)) {
			app_server_version.setText("已经是最新版本！");
		}

		// 服务器返回信息不为空时，显示该信息
		if (!"".equals(m_newMessage))
			app_update_message.setText(m_newMessage);

	}

	private void initVariable() {
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(AboutActivity.this);
		// 进度条的样式，可自己设计
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
		m_apkSuffix=".apk";

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_update_button:
				// The URL comes from the version check; a null or empty value means the check
				// supplied none.
				if(m_DownloadUrl==null || "".equals(m_DownloadUrl))
				{
					Toast.makeText(AboutActivity.this, "下载路径无效...", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AboutActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
					downFile(m_DownloadUrl);
				}

				break;
			default:
				break;
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}


	// 下载。url为要下载文件的目标路径
	private void downFile(final String url) {

		// The negative button opens a browser link as a fallback to the in-app download.
		m_progressDlg.setButton(DialogInterface.BUTTON_NEGATIVE,"手动下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Uri uri = Uri.parse("https://download.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// show comes before getButton because the dialog's buttons only exist once it is shown;
		// getButton would return null earlier.
		m_progressDlg.show();

		m_progressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
		m_progressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(17);

		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity(); // 连接成功后，获取文件，准备下载文件
					// Content length is -1 when unknown, so progress only advances when it is
					// positive; the int cast assumes a file under 2 GB.
					long length = entity.getContentLength();
					m_progressDlg.setMax((int) length);
					InputStream is = entity.getContent(); // 获得文件流
					FileOutputStream fileOutputStream = null;

					// 获得文件流后，写入外部存储
					if (is != null) {
						File file = getApkFile();
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies in 1 KB chunks and keeps the running byte count as the progress
						// value.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								m_progressDlg.setProgress(count);
							}
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();//刷新缓冲区
						fileOutputStream.close();
					}

					// Reached after the file is closed; any exception from the request, the file
					// creation or the writing goes to downFailed instead.
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

	private void down() {
		// Posted to the main thread because the dialog and the install activity must be handled
		// there.
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	private void downFailed() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				Toast.makeText(AboutActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 自动安装流程
	 */
	void update()
	{
		// Recomputes the path from m_newVerName, so it matches the downloaded file as long as the
		// version field is unchanged; an invalid name just returns without installing.
		File apkFile;
		try {
			apkFile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(this, "com.zenvora.chat.fileProvider", apkFile);
			intent.setDataAndType(contentUri,
					"application/vnd.android.package-archive");
		}else{
			intent.setDataAndType(
					Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			// setFlags replaces all flags, so each branch sets just the one it needs.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(intent);
	}

	private File getApkFile() throws IOException {
		File base = Environment.getExternalStorageDirectory();
		// For version 1.2.0 this gives cajian_1.2.0.apk in the external storage root.
		File file = new File(base, "cajian_" + m_newVerName + m_apkSuffix);
		// Canonical resolution rejects names that leave base: version "/../../x" gives
		// base/cajian_/../../x.apk, which resolves to base's parent, so IOException is thrown; the
		// separator suffix also rejects base itself.
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + file.getName());
		}
		return file;
	}

	// 向服务器检查最新版本的异步任务
	class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean hasNewerVersion=false;
			// A newer version is reported only when the request returned data and the server
			// version differs from the local one, with both version and URL non-empty.
			if(postCheckNewestVersionCommand2Server())
			{
				String packageName="com.zenvora.chat";
				String local = InstallUtil.getVersionName(AboutActivity.this, packageName);
				if (!(local.equals(m_newVerName))
						&& !"".equals(m_newVerName) && !"".equals(m_DownloadUrl)) {
					hasNewerVersion=true;
					Log.i("HttpRequest:完毕", "true");
				} else {
					Log.i("HttpRequest:完毕", "false");
					hasNewerVersion=false;
				}
			}
			return hasNewerVersion;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				Log.i("HttpRequest", "更新");
				app_update_button.setText("立即更新");
				app_server_version.setText("发现新版本"+"  版本 "+m_newVerName);
				app_update_message.setText("更新信息： \n        "+m_newMessage);
			}else
			{
				Log.i("HttpRequest", "无需");
				// The else path runs initViewData again so the same-version notice and the server
				// message show, and it hides the button while keeping its layout space.
				initViewData(); // 服务器版本已返回，再比较一次本地版本
				app_update_button.setVisibility(View.INVISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 发送更新查询的网络请求
		private boolean postCheckNewestVersionCommand2Server() {
			boolean ret = false;
			String url = DemoServers.ZZServer() + "/g2/version/isnew";

			JSONObject requestBody = new JSONObject();
			String packageName="com.zenvora.chat";
			try {
				requestBody.put("version",InstallUtil.getVersionName(AboutActivity.this, packageName));
				requestBody.put("os", "android");
				Log.i("HttpRequest：参数","版本号："+InstallUtil.getVersionName(AboutActivity.this, packageName)+"... ,os:android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String parms = requestBody.toString();

			Log.i("HttpRequest:客户端请求","网络请求参数："+parms);

			// Blocking POST; it runs on the AsyncTask background thread.
			m_result= HttpUtils.RequestHttpPost(url, parms); // 获取服务器返回的数据

			Log.i("HttpRequest:返回结果","网络请求结果："+m_result);

			try {
				// A null reply returns false and leaves the fields unchanged; a non-null reply
				// returns true once it has been parsed without error.
				if (m_result != null) {

					JSONObject jsonObject = new JSONObject(m_result); // 解釋服務器返回值
					if (jsonObject.length() > 0) {
						Log.i("HttpRequest:json解析","json: " + jsonObject.getString("errno")); // 服务器反馈的状态
						// getJSONObject throws when data is absent, which sends control to the
						// catch block.
						if(jsonObject.getJSONObject("data") != null)
						{
							m_newVerName=jsonObject.getJSONObject("data").getString("package_version");
							m_DownloadUrl=jsonObject.getJSONObject("data").getString("package_url");
							m_newMessage=jsonObject.getJSONObject("data").getString("remarks");
						}

						if (jsonObject.getString("errno") != null) {
							m_errnoNum=jsonObject.getString("errno");
						}
						// low_version is read from the top level, not from data, and only when it
						// is present and non-null.
						if (!jsonObject.isNull("low_version")) {
							m_LowVersion=jsonObject.getString("low_version");
						}

					}
					Log.i("HttpRequest:", "m_newVerName: " + m_newVerName);
					Log.i("HttpRequest:", "m_DownloadUrl: " + m_DownloadUrl);
					Log.i("HttpRequest:", "m_newMessage: " + m_newMessage);
					Log.i("HttpRequest:", "m_errnoNum: " + m_errnoNum);

					ret = true;
				}
			} catch (Exception E) {
				// On any parse failure the fields get placeholder values and ret stays false, so
				// onPostExecute takes the no-update path.
				Log.e("HttpRequest:", E.getMessage());
				m_newVerName = "";
				m_DownloadUrl = "地址无效";
				m_newMessage = "更新失败";
			}
			return ret;
		}
	}

}

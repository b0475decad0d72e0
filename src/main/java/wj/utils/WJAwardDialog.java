/*
 * Shows a full-screen dialog with a title and a back button over a WebView that loads a given URL.
 * The static show method closes any dialog it opened earlier before creating and showing a new
 * one. onCreate builds the view from the stored URL and title, and dismiss stops the page and
 * clears the static reference.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class WJAwardDialog extends Dialog {
	/**
	 * Holds the last dialog opened by show. Both close and dismiss clear it, so close only
	 * dismisses a dialog still held here.
	 */
	private static WJAwardDialog dialog = null;
	private String awardUrl;
	private String title;
	
	public static boolean show(Context context, String awardUrl, String title) {
		close();
		dialog = new WJAwardDialog(context, awardUrl, title);
		dialog.show();
		return true;
	}
	
	public static void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public WJAwardDialog(Context context, String awardUrl, String title) {
		super(context, R.style.wj_dialog_style);
		this.awardUrl = awardUrl;
		this.title = title;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Window window = getWindow();
		
		setContentView(R.layout.wjaward_layout);
		
		// Stretches the window to the full screen size reported by WJUtils.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		Point size = WJUtils.getScreenSize();
		layoutParams.width = size.x;
		layoutParams.height = size.y;
		window.setAttributes(layoutParams);
		
		setCanceledOnTouchOutside(false);
				
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnAwardBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links inside this dialog's
			// WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)  {
			    view.loadUrl(url);
			    return true;
			}
		});
		webView.loadUrl(awardUrl);
		TextView titleView = (TextView)findViewById(R.id.textAwardTitle);
        titleView.setText(title);
	}
		
	@Override
	public void dismiss() {
		// Stops the page before dismissing. Nulling the static reference afterwards keeps a later
		// close or show from dismissing this dialog again.
		WebView webView = (WebView)findViewById(R.id.webViewAward);
		webView.stopLoading();
		webView.freeMemory();
		super.dismiss();
		dialog = null;
	}
}

/*
 * Shows one message handed over by MsgActivity. The message's style picks the action bar title,
 * and its content is rendered as HTML in a WebView. The intent must carry a UserMsg under the
 * "msg" key, because onCreate reads its fields directly.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;

/**
 * 消息详情
 *
 */
public class MsgDetailActivity extends BaseActivity {
    private WebView web;
    private UserMsg msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_msg_detail);
        msg = (UserMsg) getIntent().getSerializableExtra("msg");
        // Styles 1 to 4 each map to their own title string. Any other value sets no title here.
        int style = msg.getStyle();
        if (1 == style) {
            setActionBarTitle(R.string.syz_my_msg_style1);
        } else if (2 == style) {
            setActionBarTitle(R.string.syz_my_msg_style2);

        } else if (3 == style) {
            setActionBarTitle(R.string.syz_my_msg_style3);

        } else if (4 == style) {
            setActionBarTitle(R.string.syz_my_msg_style4);

        }
        String data = msg.getContent();
        web = (WebView) findViewById(R.id.web);
        showHtmlPage(data);
    }

    private void showHtmlPage(String data) {
        WebSettings ws = web.getSettings();
        //js支持
        ws.setJavaScriptEnabled(false);
        //允许访问文件
        ws.setAllowFileAccess(true);
        //缩小，放大按钮
        ws.setBuiltInZoomControls(false);
        //支持缩放
        ws.setSupportZoom(false);
        //布局方式
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置编码格式
        ws.setDefaultTextEncodingName("utf-8");
        //开启缓存
        ws.setAppCacheEnabled(true);
        //设置缓存模式
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The string is loaded as an HTML document rather than fetched as a URL. With JavaScript
        // turned off above, scripts in the content do not run.
        web.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

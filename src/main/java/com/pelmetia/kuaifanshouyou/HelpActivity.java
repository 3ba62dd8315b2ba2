/*
 * Shows the help screen with feedback, cache-clearing, update-check and about-us entries, all
 * routed through onClick. Feedback and about-us open other activities, the update check passes
 * this activity's handler to ApiClient.checkVersion, and cache clearing calls
 * AppContext.clearCache, shows a reusable dialog and posts a ClearCacheTask on the handler one
 * second later. The dialog and its views are built on first use and kept in fields for later
 * clicks. showUpdateDialog picks between an update dialog and an up-to-date toast from
 * versionInfo.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.VersionInfo;
import com.pelmetia.kuaifanshouyou.ui.DialogHelper;
import com.pelmetia.kuaifanshouyou.util.ApiClient;
import com.pelmetia.kuaifanshouyou.util.ResourceUtils;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {
    private View feedBackBtn, cacheClearBtn, checkUpdateBtn, aboutUsBtn;
    private TextView currentVersionTV;

    /**
     * Built lazily on the first cache-clear click and then reused. sureBtn and dlgTV are looked up
     * at the same moment, so both stay null until then.
     */
    private Dialog cacheClearDialog;
    View sureBtn;
    TextView dlgTV;

    /**
     * Read by showUpdateDialog without a null check, so it must be set before that method runs.
     */
    VersionInfo versionInfo;
    private Handler handler = new HelpHandler(this);


    /**
     * 有新版本时显示升级对话框，否则提示已是最新版本
     */
    final void showUpdateDialog() {
        // A code above 26 opens the update dialog. For example, 27 shows it, while 26 or lower
        // shows the newest-version toast.
        if (versionInfo.getVersionCode() > 26) {
            DialogHelper.showUpdateDialog(HelpActivity.this, versionInfo);
        } else {
            Toast.makeText(HelpActivity.this, R.string.syz_is_the_newest_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.feedBackBtn:
                intent = new Intent(HelpActivity.this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.cacheClearBtn:
                // A fresh Handler is created on every cache-clear click and handed to clearCache.
                AppContext.getInstance().clearCache(new Handler());

                // The first branch never calls show(), so the dialog is expected to appear from
                // showLayoutDialog itself. Later clicks hide the confirm button before showing the
                // dialog again.
                if (cacheClearDialog == null) {
                    cacheClearDialog = DialogHelper.showLayoutDialog(HelpActivity.this,
                            R.layout.syz_dlg_cache_clear);
                    dlgTV = (TextView) cacheClearDialog.findViewById(R.id.dlgTV);
                    sureBtn = cacheClearDialog.findViewById(R.id.sureBtn);
                    sureBtn.setOnClickListener(HelpActivity.this);
                } else {
                    sureBtn.setVisibility(View.GONE);
                    cacheClearDialog.show();
                }

                // The task runs on this activity's handler one second after the click.
                handler.postDelayed(new ClearCacheTask(this), 1000);
                break;
            case R.id.checkUpdateBtn:
                ApiClient.getInstance().checkVersion(handler);
                break;
            case R.id.aboutUsBtn:
                intent = new Intent(HelpActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.sureBtn:
                // sureBtn gets this listener only once the dialog exists, so cacheClearDialog is
                // non-null here.
                cacheClearDialog.dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.syz_help_activity);
        setTitleText(R.string.syz_help);

        feedBackBtn = findViewById(R.id.feedBackBtn);
        feedBackBtn.setOnClickListener(this);

        cacheClearBtn = findViewById(R.id.cacheClearBtn);
        cacheClearBtn.setOnClickListener(this);

        currentVersionTV = (TextView) findViewById(R.id.currentVersionTV);

        aboutUsBtn = findViewById(R.id.aboutUsBtn);
        aboutUsBtn.setOnClickListener(this);

        checkUpdateBtn = findViewById(R.id.checkUpdateBtn);
        checkUpdateBtn.setOnClickListener(this);

        // Formats the version-name string into the current-version template for the label.
        currentVersionTV.setText(ResourceUtils.formatString(R.string.syz_current_version,
                new Object[]{ResourceUtils.getString(R.string.syz_version_name)}));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with trackBeginPage in onResume, and the page names must match for the timing to
        // close.
        com.tencent.stat.StatService.trackEndPage(this, "帮助");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "帮助");
    }
}

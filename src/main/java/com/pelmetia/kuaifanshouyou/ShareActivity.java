/*
 * Shows the invite-friends screen. On each resume it asks HttpUtils for the logged-in user's
 * invite stats, and InviteHandler writes the returned count and coin total into two text views or
 * shows an error toast. Every tap goes through onClick, which sends the user to the login screen
 * for any button except back while no one is logged in. The invite button opens a bottom sheet
 * that is built once and then reused. It offers link copying, a QR code of the user's URL, and
 * WeChat, Moments, QQ and QZone shares. Long-pressing the QR code opens a second reused sheet that
 * saves the code as a JPEG.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.activity.BindCoinCashActivity;
import com.pelmetia.kuaifanshouyou.activity.InviteRecordActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.YQGLActivity;
import com.pelmetia.kuaifanshouyou.activity.web.H5WebActivity;
import com.pelmetia.kuaifanshouyou.app.AppConfig;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.BitmapUtil;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.Util;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 邀请好友
 */
public class ShareActivity extends Activity implements OnClickListener, IUiListener {
    /**
     * Image list handed to the QZone share, which takes a list of image URLs; being static, it is
     * shared by every instance of the activity.
     */
    private static ArrayList<String> imgUrls = new ArrayList<String>();
    static {
        imgUrls.add("http://p1.shareimg.example/2015/06/19/5583bb814322d.png");
    }
    
    /**
     * Summary text used as the description in all four shares and also as the title of the Moments
     * share.
     */
    private String shareStr = "玩手游必备神器，100%返利/永久返利/自动返利，不是一般的省钱！";
    
    private TextView mUserCount;
    private TextView mCoinCount;
    /**
     * This dialog and the four share views below are set only by showOldShareDlg; the inviteBtn
     * path uses sharePopup instead.
     */
    private Dialog mShareDlg;
    private View mInviteBtn;
    private View mInviteRecordBtn;
    
    private View mShareToQQBtn;
    private View mShareToQzoneBtn;
    private View mShareToWXBtn;
    private View mShareToPYQBtn;
    
    private View btn_cash;
    private View btn_gonglue;
    
    /**
     * Fetched on the first copy tap and kept for later copies.
     */
    private ClipboardManager clipboard;
    /**
     * Created while the activity is constructed on the main thread, so invite-list results posted
     * to it run on the UI thread, where the text views can be changed.
     */
    private Handler mHandler = new InviteHandler(this);
    /**
     * Share sheet built on the first inviteBtn tap and reused afterwards; its buttons route back
     * into onClick.
     */
    private Dialog sharePopup;
    /**
     * QR code of the user's invite URL, created once when sharePopup is built.
     */
    private Bitmap qrcodeBitmap;
    /**
     * Save-QR sheet built on the first long press and reused afterwards.
     */
    private Dialog bitmapDlg;
    private View ll_main;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.syz_share_to_friends);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("邀请好友");
		LinearLayout back = (LinearLayout)findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		
		ll_main = findViewById(R.id.ll_mains);
		
		mInviteBtn = findViewById(R.id.inviteBtn);
		mInviteBtn.setOnClickListener(this);
		mInviteRecordBtn = findViewById(R.id.inviteRecordBtn);
		mInviteRecordBtn.setOnClickListener(this);
		mUserCount = (TextView) findViewById(R.id.userCountTV);
		mCoinCount = (TextView) findViewById(R.id.coinCountTV);
		btn_cash = findViewById(R.id.btn_gotocash);
		btn_gonglue = findViewById(R.id.btn_gotogonglue);
		btn_cash.setOnClickListener(this);
		btn_gonglue.setOnClickListener(this);
		
		// onClick handles this daily-share button the same way as btn_share_hot, opening the same
		// hot-share URL.
		findViewById(R.id.btn_daily_share).setOnClickListener(this);
		//三种形式h5页面，弹窗，日常分享h5页面
	}

	@Override
	public void onClick(View v) {
		// Back is checked first so it works without login; every other id needs a logged-in user,
		// because the branches below read getCurrentUser().
		if(v.getId() == R.id.backBtn){
			finish();
		}else if(!AppContext.getInstance().isLogined()) {
		    Intent intent = new Intent( this, LoginActivity.class );
		    startActivity( intent );
		}else{
			switch (v.getId()) {
				// These four ids exist only inside sharePopup, so sharePopup is already non-null
				// when they arrive; it is dismissed after the share request has been sent.
				case R.id.wechat:
					shareToWX();
					sharePopup.dismiss();
					break;
				case R.id.wechat_friend:
					shareToPYQ();
					sharePopup.dismiss();
					break;
				case R.id.qq:
					shareToQQ();
					sharePopup.dismiss();
					break;
				case R.id.qzone:
					shareToQZone();
					sharePopup.dismiss();
					break;
				case R.id.btn_copy:

		            if(null == clipboard) {
		            	clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		            }
		            // Copies the user's invite URL to the clipboard as plain text with the label
		            // "copy".
		            ClipData clip = ClipData.newPlainText("copy", AppContext.getInstance().getCurrentUser().getUrl());
		            clipboard.setPrimaryClip(clip);
		            Toast.makeText(getApplicationContext(), R.string.copied,
		                    Toast.LENGTH_SHORT).show();
					break;
				case R.id.btn_share_hot:
					H5WebActivity.goToWebActivity(this, AppConfig.getShareHotUrl());
					break;
				case R.id.btn_gotocash:
					gotoCash();
					break;
				case R.id.btn_gotogonglue:
					gotoGongLue();
					break;
				case R.id.btn_daily_share:
					H5WebActivity.goToWebActivity(this, AppConfig.getShareHotUrl());
					break;	
				case R.id.inviteRecordBtn:
					Intent intent2 = new Intent(ShareActivity.this, InviteRecordActivity.class);
					startActivity(intent2);
					break;
				case R.id.inviteBtn:
					//只需要一个分享弹框即可，弹框上面有链接和二维码；
					showNewShareDlg();
					break;
				default:
					break;
			}
		}	
	}

	private void showNewShareDlg() {
		// The sheet, its listeners, its window layout and the QR bitmap are set up only on the
		// first call; later calls just show it again, so the URL and QR code stay those of the
		// user logged in at that first call.
		if(null == sharePopup){
			View.inflate(this, R.layout.popup_share, null);
			sharePopup = DialogUtils.showCustomDlg(this, R.layout.popup_share);
			
			Button btn_copy = (Button) sharePopup.findViewById(R.id.btn_copy);
			Button btn_wechat = (Button) sharePopup.findViewById(R.id.wechat);
			Button btn_wechat_friend = (Button) sharePopup.findViewById(R.id.wechat_friend);
			Button btn_qq = (Button) sharePopup.findViewById(R.id.qq);
			Button btn_qzone = (Button) sharePopup.findViewById(R.id.qzone);
			Button btn_share_hot = (Button) sharePopup.findViewById(R.id.btn_share_hot);
			ImageView zxing = (ImageView) sharePopup.findViewById(R.id.popup_iv_zxing_code);
			
			
			
				// The QR code is 180 dp square, converted to pixels; if creating it throws, the
				// error is only printed and the sheet still opens without the QR image or its
				// long-press action.
				try {
					qrcodeBitmap = BitmapUtil.createQRImage(this, 
							AppContext.getInstance().getCurrentUser().getUrl(), 
							DisplayUtil.dip2px(this, 180), DisplayUtil.dip2px(this, 180));
					zxing.setImageBitmap(qrcodeBitmap);
					zxing.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							showSaveBitmapDlg(qrcodeBitmap);
							return true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			
			// All six buttons use the activity as their listener, so their handling lives in the
			// switch in onClick.
			btn_copy.setOnClickListener(this);
			btn_wechat.setOnClickListener(this);
			btn_wechat_friend.setOnClickListener(this);
			btn_qq.setOnClickListener(this);
			btn_qzone.setOnClickListener(this);
			btn_share_hot.setOnClickListener(this);
			
			
			sharePopup.setCanceledOnTouchOutside(true);
			
			Window window = sharePopup.getWindow();

			// The window is stretched to full width, sized to its content in height and pinned to
			// the bottom, so the dialog shows as a bottom sheet; bitmapDlg gets the same setup.
			WindowManager.LayoutParams wl = window.getAttributes();
			// 设置显示位置
			wl.x = 0;
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			wl.gravity = Gravity.BOTTOM;
			sharePopup.onWindowAttributesChanged(wl);
		}
		sharePopup.show();
	}
	
	private void showSaveBitmapDlg(final Bitmap qrcodeBitmap) {
		// Built once: the save listener captures the bitmap passed on the first call, so later
		// calls save that same bitmap.
		if(null == bitmapDlg){
			bitmapDlg = DialogUtils.showCustomDlg(this,R.layout.bitmap_share);
			View btncancel = bitmapDlg.findViewById(R.id.tv_btncancel);
			View btnsave = bitmapDlg.findViewById(R.id.tv_btnsave);
			
			// Touches outside do not close this sheet; only the cancel or save buttons dismiss it.
			bitmapDlg.setCanceledOnTouchOutside(false);
			
			btncancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bitmapDlg.dismiss();
				}
			});
			
			btnsave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The file name is the username plus "_zcode", so a user named user1 gets
					// user1_zcode.jpg in the kfsy folder; the sheet closes whether or not the save
					// worked.
					boolean saved = saveBitmap(AppContext.getInstance().getCurrentUser().getUsername() + "_zcode" , qrcodeBitmap);
					if(saved){
						ToastUtils.toastMsg("已成功保存二维码", Toast.LENGTH_SHORT).show();
					}else{
						ToastUtils.toastMsg("保存二维码失败", Toast.LENGTH_SHORT).show();
					}
					bitmapDlg.dismiss();
				}
			});			
			
			Window window = bitmapDlg.getWindow();

			WindowManager.LayoutParams wl = window.getAttributes();
			// 设置显示位置
			wl.x = 0;
			wl.width = LayoutParams.MATCH_PARENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			wl.gravity = Gravity.BOTTOM;
			bitmapDlg.onWindowAttributesChanged(wl);
		}
		bitmapDlg.show();
	}
	
	/**
	   * 保存方法
	   * @param bitName
	   * @param mBitmap
	   */
	  public boolean saveBitmap(String bitName, Bitmap mBitmap) {
		// The target folder is kfsy under the external storage root; mkdir creates only that one
		// level, and if the folder cannot be made, the failure shows up when the file is created
		// and the method returns false.
		File pictureDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/kfsy/");
		if(!pictureDir.exists()) pictureDir.mkdir();
	 	File f = new File(pictureDir, bitName + ".jpg");
		// An existing file with the same name is deleted first, so the new image replaces it.
		if(f.exists()) f.delete();
		
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			// Written as JPEG at quality 100, the top of the 0 to 100 range.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			// Also registers the file in the system gallery through MediaStore. A
			// FileNotFoundException here is printed but the method still returns true, because the
			// JPEG is already written. Any other exception falls to the outer catch, and the
			// method returns false.
			try {
				MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), bitName  + "jpg", null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, including the one a null bitmap raises at compress.
		return false;
	  }
	  
	private void showOldShareDlg() {
		if(null == mShareDlg) {
			mShareDlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_invite_friends);
			mShareToQQBtn = mShareDlg.findViewById(R.id.shareToQQBtn);
			mShareToQQBtn.setOnClickListener(this);
			mShareToWXBtn = mShareDlg.findViewById(R.id.shareToWXBtn);
			mShareToWXBtn.setOnClickListener(this);
			mShareToPYQBtn = mShareDlg.findViewById(R.id.sharePYQBtn);
			mShareToPYQBtn.setOnClickListener(this);
			mShareToQzoneBtn = mShareDlg.findViewById(R.id.shareToQzoneBtn);
			mShareToQzoneBtn.setOnClickListener(this);
		} else {
			mShareDlg.show();
		}
	}
	
	private void gotoCash() {
	 	Intent intent = new Intent(this, BindCoinCashActivity.class);
    	startActivity(intent);
	}

	private void gotoGongLue() {
	 	Intent intent = new Intent(this, YQGLActivity.class);
    	startActivity(intent);
	}	
	
    private void shareToWX() {
        if(!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent( this, LoginActivity.class );
            startActivity( intent );
        }else{
	        WXWebpageObject webpage = new WXWebpageObject();
	        // The ?from=wx suffix tags the link with its channel; the QQ and QZone shares append
	        // ?from=qq instead.
	        webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl() + "?from=wx";
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = "快返手游—中国最专业的手游返利平台！";
	        msg.description = shareStr;
	        // The thumbnail is the launcher icon, decoded to a bitmap and turned into bytes by
	        // Util.bmpToByteArray.
	        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	        msg.thumbData= Util.bmpToByteArray(thumb, true);
	 
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        // The current time in milliseconds serves as the transaction id, giving each request
	        // its own id.
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg;
	        // WXSceneSession sends to a WeChat chat; shareToPYQ uses WXSceneTimeline to post to
	        // Moments instead.
	        req.scene = SendMessageToWX.Req.WXSceneSession;
			// AppContext.isShare is cleared just before sending; shareToPYQ does not touch it.
			AppContext.isShare = false;
	        AppContext.api.sendReq(req);
        }
    }
    
    private void shareToQQ() {
        if(!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent( this, LoginActivity.class );
            startActivity( intent );
        }else{
	    	// Keys are the Tencent QQ share parameter names; the image here is the same URL held
	    	// in imgUrls, passed as a single string.
	    	Bundle params = new Bundle();
			params.putString("title", "快返手游");
			params.putString("targetUrl", AppContext.getInstance().getCurrentUser().getUrl()+ "?from=qq");
			params.putString("summary", shareStr);
			params.putString("imageUrl", "http://p1.shareimg.example/2015/06/19/5583bb814322d.png");
			params.putString("appName", "快返手游Android客户端");
			params.putInt("req_type", 1);
			params.putInt("cflag", 2);
	    	doShareToQQ(params);
        }
    }
    
    private void shareToQZone() {
        if(!AppContext.getInstance().isLogined()) {
            Intent intent = new Intent( this, LoginActivity.class );
            startActivity( intent );
        }else{
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "快返手游");
			params.putString("targetUrl", AppContext.getInstance().getCurrentUser().getUrl()+ "?from=qq");
			params.putString("summary", shareStr);
			// QZone takes a list of images, so the static imgUrls list is passed instead of a
			// single string.
			params.putStringArrayList("imageUrl", imgUrls);
			doShareToQZone(params);
        }
    }
    
    /**
     * The SDK call runs on a new thread that first gets its own Looper, so any Handler the SDK
     * creates has a message loop there; Looper.loop() then keeps the thread processing messages.
     * Results come back to this activity's IUiListener methods.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                AppContext.mTencent.shareToQQ(ShareActivity.this, params, ShareActivity.this);
                Looper.loop();
            }
        }).start();
    }
    /**
     * Same threading pattern as doShareToQQ, used for the QZone call.
     */
    private void doShareToQZone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                AppContext.mTencent.shareToQzone(ShareActivity.this, params, ShareActivity.this);
                Looper.loop();
            }
        }).start();
    }
	/**
	 * All three IUiListener callbacks ignore the share outcome.
	 */
	@Override
	public void onCancel() {
	}
	@Override
	public void onComplete(Object response) {
	}
	@Override
	public void onError(UiError error) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the counts refresh after returning from any other screen; with
		// no user logged in, the views keep their last text.
		if(AppContext.getInstance().isLogined()) {
			HttpUtils.getInstance().getInviteList(AppContext.getInstance().getCurrentUser().getUsername(),
					AppContext.getInstance().getCurrentUser().getToken(), mHandler);
		}
	}
	
	private void shareToPYQ() {
        // Builds the same link as shareToWX but uses the summary as the title and posts to
        // Moments; it has no login check of its own and relies on the one in onClick.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppContext.getInstance().getCurrentUser().getUrl() + "?from=wx";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareStr;
        msg.description = shareStr;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData= Util.bmpToByteArray(thumb, true);
 
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        AppContext.api.sendReq(req);
    	
	}
	
    /**
     * Static, holding the activity only through a weak reference, so queued results do not keep a
     * finished activity alive; once the activity has been collected, messages are dropped.
     */
    static class InviteHandler extends Handler {
        WeakReference<ShareActivity> reference;

        public InviteHandler(ShareActivity r) {
            reference = new WeakReference<ShareActivity>(r);
        }

        @Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				ShareActivity activity = reference.get();
				if (activity != null) {
					// Message codes: 2 carries an Integer invite count, 3 a Double coin total and
					// -1 a server message String; the other cases show fixed toasts.
					switch (msg.what) {
					case 2:
						int count = (Integer)msg.obj;
						activity.mUserCount.setText(""+count);
						break;
					case 3:
						double coin = (Double) msg.obj;
						// Two decimal places, so a total of 12.5 shows as 12.50.
						activity.mCoinCount.setText(String.format("%.2f", coin));
						break;
					case -3:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT)
								.show();
						break;
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastMsg(R.string.syz_net_disconnect,
								Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT)
								.show();
						break;
					case -1:
						ToastUtils.toastMsg((String) (msg.obj),
								Toast.LENGTH_SHORT).show();
						break;
					default:

						break;
					}

				}
			}
		}
    }
}

/*
 * Presents eight card buttons, and onClick maps each one to a fixed product page address. onCreate
 * checks once whether the package named in isTaobaoInstalled is present and stores the answer in
 * isInstall. Each click then reads that flag: without the package it passes the address to
 * TaoBaoActivity, and with it it opens a specific activity of that app through an explicit
 * ACTION_VIEW intent. showToast and isFirstTurn show the waiting notice only before the first
 * direct launch while this activity lives.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;

public class ListGoodsActivity extends BaseActivity {
	
	/**
	 * Written only by isTaobaoInstalled during onCreate, so installing or removing the app while
	 * this screen is open goes unnoticed until the activity is recreated.
	 */
	private boolean isInstall;
	/**
	 * Starts false, is set true in onCreate, and is cleared by the first showToast call.
	 */
	private boolean isFirstTurn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_listgoods);
        setActionBarTitle(R.string.syz_bind_kf_game_card);
        
        // Must be set before any click can reach showToast, which is why it comes before the
        // listeners are registered.
        isFirstTurn = true;
        isTaobaoInstalled();
        
        ImageButton card100 = (ImageButton) findViewById(R.id.card100);
        card100.setOnClickListener(this);
        
        ImageButton card200 = (ImageButton) findViewById(R.id.card200);
        card200.setOnClickListener(this);
        
        ImageButton card300 = (ImageButton) findViewById(R.id.card300);
        card300.setOnClickListener(this);
        
        ImageButton card500 = (ImageButton) findViewById(R.id.card500);
        card500.setOnClickListener(this);
        
        ImageButton card1000 = (ImageButton) findViewById(R.id.card1000);
        card1000.setOnClickListener(this);
        
        ImageButton card2000 = (ImageButton) findViewById(R.id.card2000);
        card2000.setOnClickListener(this);
        
        ImageButton card3000 = (ImageButton) findViewById(R.id.card3000);
        card3000.setOnClickListener(this);
        
        ImageButton card5000 = (ImageButton) findViewById(R.id.card5000);
        card5000.setOnClickListener(this);
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, and that is the
	 * only path that sets isInstall to false; the GET_ACTIVITIES flag does not affect this
	 * presence test.
	 */
	private void isTaobaoInstalled() {
		PackageManager pm = getPackageManager();

		try {
			pm.getApplicationInfo("com.taobao.taobao",
					PackageManager.GET_ACTIVITIES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstall = false;
		}		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Every case follows the same pattern with a different address; a new card needs a button
		// in the layout, a listener registered in onCreate and a case here.
		case R.id.card100:
			String url100 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.20.CN1Dyi&id=526016597554";
			// The test is negated: a missing package sends the address to the in-app page, and the
			// installed case is the else branch.
			if (!isInstall) {
				turnToTaoBaoWeb(url100);
			}else {
				// The notice is shown before startActivity so that it is visible while the
				// external app starts.
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url100);
				intent.setData(content_url);
				// Setting the class name makes the intent explicit, so the system opens that
				// activity directly instead of resolving the URI or offering a chooser; the
				// address is handed to it as data.
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}

			break;

		case R.id.card200:
			String url200 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.33.HhbQT6&id=525975571616";
			if (!isInstall) {
				turnToTaoBaoWeb(url200);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url200);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}
			    
            break;
			
		case R.id.card300:
			String url300 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.23.CN1Dyi&id=526010970779";
			if (!isInstall) {
				turnToTaoBaoWeb(url300);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url300);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}			  
            break;
		case R.id.card500:
			// Unlike the other addresses, this one carries extra query parameters and a fragment;
			// Uri.parse keeps them unchanged in both branches.
			String url500 = "https://item.taobao.com/item.htm?spm=a230r.1.14.1.Iu2DVG&id=525975867420&ns=1&abbucket=15#detail";
			if (!isInstall) {
				turnToTaoBaoWeb(url500);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url500);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}			  
            break;
		case R.id.card1000:
			String url1000 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.17.CN1Dyi&id=526017501153";
			
			if (!isInstall) {
				turnToTaoBaoWeb(url1000);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url1000);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}
                   
            break;
		case R.id.card2000:
			 String url2000 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.14.CN1Dyi&id=526031708995";
			
			if (!isInstall) {
				turnToTaoBaoWeb(url2000);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url2000);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}             
            break;
		case R.id.card3000:
			 String url3000 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.26.CN1Dyi&id=525976191457";
			
			if (!isInstall) {
				turnToTaoBaoWeb(url3000);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url3000);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}              
            break;
			
		case R.id.card5000:
			String url5000 = "https://item.taobao.com/item.htm?spm=a1z10.5-c.w4002-13201199094.11.CN1Dyi&id=526032132546";
			
			if (!isInstall) {
				turnToTaoBaoWeb(url5000);
			}else {
				showToast();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url5000);
				intent.setData(content_url);
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			}
                   
            break;
		// Ids without a case here are still handled by super.onClick, which runs first.
		default:
			break;
		}	
	}

	/**
	 * The address travels under the "taobao" extra key, which is the name the receiving activity
	 * has to read.
	 */
	private void turnToTaoBaoWeb(String string) {
		Intent intent = new Intent(this, TaoBaoActivity.class);
		intent.putExtra("taobao", string);
		startActivity(intent);
	}
	
	/**
	 * Example: with the app installed, tapping card100 and then card200 shows the notice only on
	 * the first tap, because the flag is cleared before the first toast.
	 */
	private void showToast() {
		if (isFirstTurn) {
			isFirstTurn = false;
			Toast.makeText(this, "正在为您火速跳转淘宝客户端！第一次启动淘宝可能会比较久哦！请耐心等待。", Toast.LENGTH_SHORT).show();
		}
	}
	
}

/*
 * Collects feedback text plus optional QQ and phone fields. A TextWatcher on the content updates a
 * countdown from 140 and turns the submit button on or off. Submitting URL-encodes only the
 * content and sends it through ApiClient, with results going to FeedBackHandler.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.f.ApiClient;
import com.pelmetia.kuaifanshouyou.f.ResourceUtils;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedBackActivity extends BaseActivity implements TextWatcher {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_feedback);
		setActionBarTitle(R.string.syz_feedback);
		contentEdit = (EditText) findViewById(R.id.contentET);
		qqEdit = (EditText) findViewById(R.id.qqET);
		phoneEdit = (EditText) findViewById(R.id.phoneET);
		submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		countText = (TextView) findViewById(R.id.enableNumberET);
		// The counter and the button state change only once the content text changes; until then
		// they keep whatever the layout sets.
		contentEdit.addTextChangedListener(this);
	}
	
	private EditText contentEdit;
	private EditText qqEdit;
	private EditText phoneEdit;
	private View submitBtn;
	private TextView countText;
	private Handler handler = new FeedBackHandler(this);

	@Override
	public void afterTextChanged(Editable editable) {
		int length = editable.length();
		// Shows the remaining count as 140 minus the length: 20 characters shows 120. No cap is
		// applied here, so more than 140 characters gives a negative number.
		countText.setText(ResourceUtils.getString(R.string.syz_typein_number, 140 - length));
		// Needs at least 15 characters: 14 keeps the button disabled and 15 enables it.
		if (length > 14) {
			submitBtn.setEnabled(true);
		} else {
			submitBtn.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "反馈");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "反馈");
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.submitBtn:
			String content = contentEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			String qq = qqEdit.getText().toString();
			try {
				// Only the content is encoded; phone and qq are sent as typed. If encoding throws,
				// the raw content is sent.
				content = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ApiClient.getInstance().submitFeedback(content, phone, qq, handler);
			break;
		}
		// The base class gets the click after this screen's own handling.
		super.onClick(view);
	}

}

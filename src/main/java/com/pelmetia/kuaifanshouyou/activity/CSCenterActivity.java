/*
 * Shows the customer-service screen: a list of four QQ contacts read from AppContext.qqs, each row
 * with a button that opens a QQ chat through WPA. onCreate sets the layout, attaches QQAdapter and
 * only then builds mWPA. The rows read mWPA only when a button is tapped, so the list can be
 * attached before mWPA exists. onResume and onPause report the same page name to StatService, so
 * the visit is timed between them.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.QQ;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.tencent.open.wpa.WPA;
import com.tencent.stat.StatService;

public class CSCenterActivity extends BaseActivity {
	
	private ListView mCsLV;
	
	/**
	 * Holds the AppContext array by reference, not a copy, and rows read it each time they bind,
	 * so later changes to that array show up on the next bind.
	 */
	private QQ[] qqs;
	private WPA mWPA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_customerservice);
		setActionBarTitle(R.string.syz_connect_us);
		
		// Index 0 is never shown; the list shows entries 1 to 4, so the array needs at least 5
		// entries.
		qqs = AppContext.qqs;

		mCsLV = (ListView) findViewById(R.id.csLV);
		mCsLV.setAdapter(new QQAdapter());
		
		// Built from the QQ token of AppContext.mTencent, which must be set before this screen
		// opens.
		mWPA = new WPA(this, AppContext.mTencent.getQQToken());
	}
	
	private class QQAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Fixed row count; each row reads qqs at position + 1.
			return 4;
		}

		/**
		 * Returns null for every row; the rows take their data straight from qqs.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row gets a new ViewHolder; a recycled row already carries one
			// in its tag.
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(), R.layout.lv_item_qq, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QQ qq = qqs[position+1];
			holder.qq_name.setText(qq.getName());
			holder.qq_num.setText(qq.getQq());
			// The listener is replaced on every bind, so a recycled row drops its previous contact
			// and dials the QQ number captured for this position.
			holder.btn_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A nonzero return means the QQ conversation could not be opened, and a toast
					// tells the user.
					int ret = mWPA.startWPAConversation(CSCenterActivity.this, qq.getQq(), "");
					if (ret != 0) {
						ToastUtils.toastMsg("打开QQ失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			TextView qq_name;
			TextView qq_num;
			Button btn_contact;
			public ViewHolder(View view) {
				qq_name = (TextView) view.findViewById(R.id.qq_name);
				qq_num = (TextView) view.findViewById(R.id.qq_num);
				btn_contact = (Button) view.findViewById(R.id.btn_contact);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed in onPause so StatService can pair the begin and
		// end calls.
		StatService.trackBeginPage(this, "联系客服");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "联系客服");
	}
}

/*
 * Shows a full-screen popup with an address and a formatted phone number, plus a cancel button and
 * a call button. The constructor inflates the layout, fills the text views, wires both buttons and
 * then configures the window. Both buttons dismiss through the current field, which the
 * constructor sets as its last step.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

/**
 * 拨打电话提示框
 */
public class CallPhonePopupWindow extends PopupWindow {
	CallPhonePopupWindow current;
	SFJApplication mApplication;
	private Context mContext;
	View view;

	public CallPhonePopupWindow(SFJApplication app, final String phone, String address) {
		super(app.getApplicationContext());
		mApplication = app;
		mContext = mApplication.getApplicationContext();
		view = LayoutInflater.from(mContext).inflate(R.layout.callphone_layout, null);

		TextView tvDissin = (TextView) view.findViewById(R.id.tvDissin);
		TextView tvCallphone = (TextView) view.findViewById(R.id.tvCallphone);
		TextView tvaddress = (TextView) view.findViewById(R.id.tvUAddress);
		tvaddress.setText(address);

		// Only numbers of at least 17 characters get hyphens; shorter ones throw inside
		// formartPhone and come back unchanged. The comma is then shown as 转, so
		// "01012345678,12345" displays as "010-123-45678转12345".
		String str = formartPhone(phone, 17);
		String endStr = new String(str);
		if (str.contains(",")) {
			endStr = str.replace(",", "转");
		}

		TextView tvPhoneNum = (TextView) view.findViewById(R.id.tvPhoneNum);
		tvPhoneNum.setText(endStr);

		tvDissin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				current.dismiss();
			}
		});

		// Dialling keeps at most the first two comma-separated parts, so "a,b,c" dials "a,b" and
		// "a" dials "a".
		String[] phones = phone.split(",");
		final String callPhone = phones.length > 1
				? new StringBuilder(phones[0]).append(",").append(phones[1]).toString() : phones[0];
		tvCallphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number shows a toast instead of dialling; the popup is dismissed either
				// way.
				if (!StringUtils.isNullOrEmpty(phone)) {
					IntentUtils.callPhone(mContext, callPhone, false);
				} else {
					ToastUtils.show("电话号码不能为空");
				}
				current.dismiss();
			}
		});

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupWinAlphaAnim);
		ColorDrawable bg = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(bg);
		current = this;
	}

	/**
	 * 格式化：xxx-xxx-xxx，失败时返回原号码
	 * 
	 * @param Phone
	 * @param len
	 *            截取的结束位置
	 */
	public static String formartPhone(String Phone, int len) {
		// The number is split into three characters, three characters and the rest up to index
		// len, then joined by hyphens, so any character at index len or beyond is dropped. A
		// string shorter than len throws inside the try and is returned as passed, and null or
		// empty input is also returned as is.
		String rPhone = Phone;

		try {
			if (!StringUtils.isNullOrEmpty(Phone)) {
				String p0 = Phone.substring(0, 3);
				String p1 = Phone.substring(3, 6);
				String p2 = Phone.substring(6, len);

				rPhone = p0 + "-" + p1 + "-" + p2;
			}
		} catch (Exception e) {

		}
		return rPhone;
	}

}

/*
 * Receives the result of a WeChat Pay request. onCreate and onNewIntent hand the intent to an
 * IWXAPI, which calls onResp, and onResp records the outcome in Constants before closing the
 * activity.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.hengtaishipindongzuofenxi.ui.notifications.BuyokActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/*微信支付回调*/
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this instance is reused, and the new intent is
		// handled as in onCreate.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
			// Code 0 means success and -1 failure; any other code, including a user cancel, is
			// reported as a cancel. Only success sets wxpayio and opens BuyokActivity.
			if(resp.errCode == 0){ //支付成功
				Constants.wxpayio22="支付成功";
				Constants.wxpayio=true;
				Intent intent =new Intent();
				intent.setClass(getApplicationContext(),BuyokActivity.class);
				startActivity(intent);
				finish();
			}else if(resp.errCode == -1){//支付失败
				Constants.wxpayio22="支付失败";
				Toast.makeText(getApplicationContext(), "支付失败" , Toast.LENGTH_SHORT).show();
				finish();
			}else{//支付取消
				Constants.wxpayio22="支付取消";
				Toast.makeText(getApplicationContext(), "支付取消" , Toast.LENGTH_SHORT).show();
				finish();
			}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}
}

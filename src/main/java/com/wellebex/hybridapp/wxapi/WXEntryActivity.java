package com.wellebex.hybridapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.wellebex.sharegmu.login.WeiXinLogin;

/** WeChat's entry activity of this app: WeChat starts it with its answer, which goes to WeiXinLogin. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeiXinLogin(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeiXinLogin.onResp(resp);
    }
}

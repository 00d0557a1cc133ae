/*
 * Shows the activity_ppsystemdetail layout under the title 详情; its setup and response handling are
 * empty, so the screen sends no requests and handles no data.
 */
package com.fenvero.dingdudu.activity.im;

import android.content.Context;
import android.os.Bundle;

import com.briribex.common.conn.Response;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.activity.BaseActivity;

public class PPSystemDetailActivity extends BaseActivity{

    @Override
    public int getLayoutId() {
        return R.layout.activity_ppsystemdetail;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        initView();

    }

    private void initView() {

    }

    @Override
    public String setTitle() {
        return "详情";
    }

    @Override
    public void DealData(Response response) {

    }
}

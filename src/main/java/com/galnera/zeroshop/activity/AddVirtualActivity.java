/*
 * Lets the user pick which kind of top-up account to add and relays the outcome of the entry
 * screen. A tap on either choice starts AddVirtualDetailActivity under REQUEST_DETAIL, with the
 * extra "type" set to "tel" or "qq". When that screen returns 100, onActivityResult returns 100 to
 * this screen's own caller and closes, so the caller receives a single result for both steps.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 选择充值帐号类型
 * Picks a phone top-up or a QQ account, then AddVirtualDetailActivity takes the number. Its result
 * 100 (saved) is passed on and this screen closes.
 */
public class AddVirtualActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the detail screen; onActivityResult checks it before acting on a result.
     */
    private static final int REQUEST_DETAIL = 1;

    @ViewInject(id = R.id.tv_centre)
    private TextView tv_center;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView tv_left;
    @ViewInject(id = R.id.tv_right)
    private TextView tv_right;
    @ViewInject(id = R.id.tv_add_tel, click = true)
    private TextView tv_add_tel;
    @ViewInject(id = R.id.tv_add_qq, click = true)
    private TextView tv_add_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_virtual);
    }

    @Override
    protected void initData() {
        tv_center.setText("添加充值帐号");
        tv_left.setText("返回");
        // INVISIBLE rather than GONE, so the hidden view still takes its space and the title stays
        // centred.
        tv_right.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // Closes without calling setResult, so the caller gets no 100 result.
                finish();
                break;
            case R.id.tv_add_tel:
                startDetail("tel");
                break;
            case R.id.tv_add_qq:
                startDetail("qq");
                break;
        }
    }

    private void startDetail(String kind) {
        Intent intent = new Intent(mActivity, AddVirtualDetailActivity.class);
        intent.putExtra("type", kind);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the detail screen, leaves this screen open so
        // another type can be picked.
        if (requestCode == REQUEST_DETAIL && resultCode == 100) {
            setResult(100);
            finish();
        }
    }
}

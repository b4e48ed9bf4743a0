/*
 * Runs a splash screen that asks /common/startPic for a start image and then opens HomeActivity
 * two seconds after the reply or error. The image URL from the previous run is read in initData;
 * when none is stored, a bundled image is shown. If the server URL matches the stored one, it is
 * displayed now; otherwise it is saved and loaded into an off-screen ImageView, so this run keeps
 * its current picture and a later start can show the new one.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * URL stored by an earlier run, compared against the server's URL to choose between showing
     * and preloading.
     */
    private String mImageUrl;
    @ViewInject(id = R.id.imageview)
    private ImageView mIvWeclome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    private void getWelcomeImg() {
        HashMap<String, String> map = ParamUtils.getParams(this.mApplication);
        // The request uses the application context rather than this activity.
        new JsonObjectRequest(getApplicationContext(), Request.Method.GET, "/common/startPic", map) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.d("获取欢迎页图片", response.toString());
                if (200 == response.optInt("code")) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    if (jsonObject != null) {
                        String imageUrl = jsonObject.optString("pic");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // An empty or missing "pic" skips both branches, and the screen keeps
                            // whatever it already shows.
                            if (imageUrl.equals(mImageUrl)) {
                                mImageLoader.displayImage(imageUrl, mIvWeclome);
                            } else {
                                // new picture: remember it and preload it for the next start
                                SettingUtils.saveImageUrl(mActivity, imageUrl);
                                mImageLoader.displayImage(imageUrl, new ImageView(mActivity));
                            }
                        }
                    }
                }
                // Reached for every reply, including non-200 codes and missing data, so the splash
                // always moves on after a response.
                endThis();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                endThis();
            }
        };
    }

    public void endThis() {
        // The two-second wait starts when the reply or error arrives, not when the screen opens.
        // finish removes the splash so back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                WelcomeActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // An empty stored URL, as on a first run, falls back to the bundled image until a later
        // run has saved one.
        mImageUrl = SettingUtils.getImageUrl(mActivity);
        if (TextUtils.isEmpty(mImageUrl)) {
            mIvWeclome.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.icon_weclome_no_online));
        }
        getWelcomeImg();
    }
}

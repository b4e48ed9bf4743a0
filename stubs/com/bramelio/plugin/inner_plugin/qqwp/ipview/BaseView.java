// Stand-in for the pay plugin's BaseView, the base of its screens (here the vendored
// QQPayAndNotifyView): it makes the progress dialog, reads the screen's arguments from the
// starting intent, then lets the screen build its content.
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseView extends Activity {

    ProgressView progressDialog;

    public abstract void initWebView();

    public abstract void readArguments(Bundle bundle);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressView(this);
        readArguments(getIntent().getExtras());
        initWebView();
    }

    static final class ProgressView extends ProgressDialog {
        ProgressView(Context context) {
            super(context);
        }

        void setMessageText(String text) {
            setMessage(text);
        }
    }
}

/*
 * Shows a bottom-anchored confirmation dialog. When delete is tapped, it posts the stored id to
 * /user/deladdr and shows a centered message, notifying the listener on success. createDialog must
 * run before any click, since it builds the views and the dialog that onClick dismisses. Each call
 * to createDialog inflates a fresh view and dialog and replaces the previous fields.
 */
package com.galnera.zeroshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateDeleteDialog implements View.OnClickListener {

    public static int CAMERA_CODE = 10001;
    public static int PHOTO_CODE = 10002;

    TextView tv_delete, tv_cancel;

    Dialog dialog = null;
    View dialogView = null;
    Window dialogWindow = null;

    WindowManager.LayoutParams dialogLP;

    private Activity activity;
    private String countId;
    private DeleteListerer deleteListerer;

    /**
     * Only stores its inputs; nothing is inflated until createDialog. The listener may be null.
     */
    public CreateDeleteDialog(Activity activity,String countId,DeleteListerer deleteListerer) {
        this.activity = activity;
        this.countId = countId;
        this.deleteListerer=deleteListerer;
    }

    public Dialog createDialog() {
        dialogView = View.inflate(activity, R.layout.dialog_delete_view, null);
        tv_delete = dialogView.findViewById(R.id.tv_delete);
        tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        dialog = new Dialog(activity, R.style.progress_dialog);
        dialog.setContentView(dialogView);
        dialogWindow = dialog.getWindow();
        dialogLP = dialogWindow.getAttributes();
        dialogLP.width = ViewGroup.LayoutParams.FILL_PARENT;
        dialogLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Any click closes the dialog first. Only a click on the delete view, matched by reference
     * against the field, also sends the request.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v==tv_delete){
            deleteAddres();
        }

    }

    /**
     * Starts from the shared parameters built from the application and adds the stored id. The
     * anonymous request's onResponse override handles the reply.
     */
    public void deleteAddres() {
        HashMap params = ParamUtils.getParams((ZeroShopApplication) this.activity.getApplication());
        params.put("id",countId);
        new JsonObjectRequest(this.activity, Request.Method.POST, "/user/deladdr", params){

            @Override
            public void onResponse(JSONObject response) {
                // The base handling runs first, then the code is checked. A code of 200 shows a
                // fixed message and calls the listener if one is set. Any other code, including a
                // missing one read as 0, shows the server's detail text. Exceptions are caught and
                // only printed.
                super.onResponse(response);
                try {
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("删除成功");
                        if (deleteListerer!=null){
                            deleteListerer.delete();
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public interface DeleteListerer{
        void delete();
    }

}

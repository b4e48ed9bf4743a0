/*
 * Offers a bottom sheet with camera, gallery and cancel choices, and starts the matching activity
 * for a result from the host activity. The camera choice builds a timestamped JPEG path under the
 * application's image directory and keeps it in imagePath. The caller can then read it back with
 * getImagePath when CAMERA_CODE returns. The gallery choice uses the system picker in single-type
 * mode, or SelectPhotoActivity otherwise.
 */
package com.galnera.zeroshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.SelectPhotoActivity;
import com.bravorix.fast.utils.LUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：自定义选择图片的对话框<br>
 */
public class CreateSelectImageDialog implements View.OnClickListener {

    public static int CAMERA_CODE = 10001;
    public static int PHOTO_CODE = 10002;

    /**
     * TYPE_ONE_TYPE selects the system content picker. Any other value, including TYPE_MORE_TYPE,
     * opens SelectPhotoActivity.
     */
    public static int TYPE_ONE_TYPE =-1;
    public static int TYPE_MORE_TYPE =1;

    TextView tv_camera, tv_photo, tv_cancel;

    Dialog dialog = null;
    View dialogView = null;
    Window dialogWindow = null;

    WindowManager.LayoutParams dialogLP;

    private Activity activity;
    private String imagePath;
    private String imageDirector;

    private int type;

    public CreateSelectImageDialog(int type){
        this.type=type;
    }

    /**
     * Must be called before any click, since it stores the activity, image directory and views
     * that onClick relies on.
     */
    public Dialog createDialog(Activity activity) {
        imageDirector = ((ZeroShopApplication) activity.getApplication()).IMAGE_PATH;
        this.activity = activity;
        dialogView = View.inflate(activity, R.layout.dialog_select_image, null);
        tv_camera = dialogView.findViewById(R.id.tv_camera);
        tv_photo = dialogView.findViewById(R.id.tv_photo);
        tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        tv_camera.setOnClickListener(this);
        tv_photo.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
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
     * Replaces the path, which is otherwise set only by a camera click.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v == tv_camera) {
            // The timestamp has one-second resolution, so two captures within the same second map
            // to the same file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            if (FileUtils.createDirectory(imageDirector)) {
                imagePath = imageDirector + "/" + sdf.format(new Date()) + ".jpg";
                LUtils.i(imagePath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera writes the full image to this file Uri instead
                // of returning it in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                activity.startActivityForResult(intent, CAMERA_CODE);
            } else {
                // No camera is started here, and imagePath keeps its previous value.
                MessageUtils.alertMessageCENTER("无法访问储存设备");
            }
        } else if (v == tv_cancel) {
            // cancel only closes the dialog
        } else if (v == tv_photo) {
            Intent intent = null;
            if (type==TYPE_ONE_TYPE){
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }else{
                intent=new Intent(activity, SelectPhotoActivity.class);
            }
            // Both gallery choices report back under the same PHOTO_CODE, so the caller cannot
            // tell them apart by request code.
            activity.startActivityForResult(intent, PHOTO_CODE);
        }
    }

}

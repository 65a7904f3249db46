/*
 * Bottom sheet offering the camera or the local albums. Choices flow through chosenCallback. The
 * camera path writes to photoFile and waits for the activity result via an event listener. The
 * album path opens the picker. With crop on, the first chosen image goes to the crop screen and
 * cropCallback hands its output to the user's callback. Without crop, chosen paths go to the
 * callback directly. The dialog is dismissed before either path starts, but its fields keep
 * serving these listeners afterwards.
 */
package com.melmerel.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melmerel.android.R;
import com.melmerel.android.view.ViewGT;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature.ChooseImageCallback;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;

/**
 * Bottom sheet to take a photo or pick images from the local albums. With crop set, one image is
 * taken or picked and cropped to cropRatio (width:height) before it reaches the callback.
 */
public class ChooseImageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Request code used to pick this dialog's camera result out of all activity results.
     */
    static final int REQUEST_CAMERA = 1112;

    Context context;
    ArrayList<String> checkedPaths;
    int maxSelect;
    int minSelect;
    boolean crop;
    float cropRatio;
    ChooseImageCallback callback;
    /**
     * Set in takePhoto and read once the camera result arrives.
     */
    File photoFile;

    public ChooseImageDialog(Context context, ArrayList<String> checkedPaths, int maxSelect, int minSelect,
                             boolean crop, float cropRatio, ChooseImageCallback callback) {
        super(context, R.style.ActionSheet);
        this.context = context;
        this.checkedPaths = checkedPaths;
        this.maxSelect = maxSelect;
        this.minSelect = minSelect;
        this.crop = crop;
        this.cropRatio = cropRatio;
        this.callback = callback;
        setCanceledOnTouchOutside(true);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = dm.widthPixels;
        window.setAttributes(lp);

        setContentView(R.layout.dialog_choose_image);
        findViewById(R.id.camera_button).setOnClickListener(this);
        findViewById(R.id.album_button).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first for every button. Cancel matches no case and does nothing
        // else.
        dismiss();
        switch (v.getId()) {
            case R.id.camera_button:
                takePhoto();
                break;
            case R.id.album_button:
                // Cropping works on one image, so only one is picked then.
                ViewGT.openLocalImageGroup(context, checkedPaths, crop ? 1 : maxSelect, crop ? 1 : minSelect, chosenCallback);
                break;
        }
    }

    private void takePhoto() {
        try {
            // A timestamped name gives each photo its own file in the cache directory.
            photoFile = new File(RT.cachePath, "photo_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to photoFile, so the result's data is
            // not used.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            // The result comes back as event 2 from the hosting activity.
            EventManager.getInstance().addEventListener(2, cameraResultListener);
            ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // On any failure, for example a context that is not an Activity or no camera app, the
            // listener is removed so it does not stay registered.
            EventManager.getInstance().removeEventListener(2, cameraResultListener);
            ToastHelper.show("无法打开相机");
        }
    }

    EventListener cameraResultListener = new EventListener() {
        @Override
        public void onEvent(int event, int requestCode, int resultCode, Object data) {
            // The listener receives results for every request code. Others are ignored, and the
            // listener stays registered until its own result arrives.
            if (requestCode != REQUEST_CAMERA)
                return;
            // It is unregistered on the first matching result, whether the photo was taken or
            // cancelled.
            EventManager.getInstance().removeEventListener(2, this);
            // A cancelled capture can leave no file, so the result is passed on only when the file
            // exists.
            if (resultCode == Activity.RESULT_OK && photoFile != null && photoFile.exists()) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(photoFile.getAbsolutePath());
                chosenCallback.onImagesChosen(paths);
            }
        }
    };

    ChooseImageCallback chosenCallback = new ChooseImageCallback() {
        @Override
        public void onImagesChosen(List<String> uriList) {
            // With crop, only the first path is cropped. A null or empty list skips cropping and
            // goes straight to the callback.
            if (crop && uriList != null && uriList.size() > 0) {
                ViewGT.openCropImage(context, uriList.get(0), cropRatio, cropCallback);
            } else if (callback != null) {
                callback.onImagesChosen(uriList);
            }
        }
    };

    CropImageCallBack cropCallback = new CropImageCallBack() {
        @Override
        public void onCropFinish(String croppedPath) {
            // The cropped path is wrapped in a one-item list, so the callback receives the same
            // type with or without cropping.
            if (callback != null) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(croppedPath);
                callback.onImagesChosen(paths);
            }
        }
    };
}

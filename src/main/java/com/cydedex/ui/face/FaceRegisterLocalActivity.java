/*
 * Lets the user pick a face photo from the gallery or take one with the camera, then passes it
 * through FaceRegisterLocalCutActivity, which scales it down. The scaled photo is checked for a
 * face on a worker thread, and Next then opens the naming screen to register it. Results come back
 * through onActivityResult keyed by request code: 1 photo picker, 2 camera, 3 system crop, 4 cut
 * screen, 5 naming screen. The worker thread reports to resultHandler, which updates the result
 * icon, text and Next button on the main thread. selectedPhotoUri holds the photo last sent for
 * detection, and that is the photo Next registers.
 */
package com.cydedex.ui.face;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.libseetaface.SeetaFace;
import com.cydedex.R;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.PermissionUtil;
import com.cydedex.support.widget.photopicker.PhotoPickerIntent;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.photosheet.PicturePickerFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 通过手机,相机获取图片上传时使用界面
 */
public class FaceRegisterLocalActivity extends SwipeBackActivity implements View.OnClickListener {

    private SimpleDraweeView facePreview;    // 图片显示
    private ImageView resultIcon;            // 人脸检测结果图标
    private TextView resultText;             // 人脸检测结果
    private Button nextButton;
    private ImageView addButton;
    private View detectingLayout;

    private PicturePickerFragment pickerFragment;
    private Dialog progressDialog;

    private Uri selectedPhotoUri;


    /**
     * Opens the app's own picker limited to one photo and without a camera tile, since the camera
     * has its own option. The chosen paths come back under request 1.
     */
    private void openPhotoPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(1);
        intent.setShowCamera(false);

        startActivityForResult(intent, 1);
    }

    /**
     * Shows the detecting state and previews the photo at once, then runs decoding and detection
     * off the main thread. The outcome comes back as FACE_DETECTED or FACE_NO_DETECTED on
     * resultHandler.
     */
    private void detectFace(final Uri photoUri) {
        detectingLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);

        Logger.debug("photoUri:" + photoUri.getPath());
        ImageLoader.setViewImage(photoUri, facePreview);

        progressDialog = DialogUtil.showLoadingDialog(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // decodeBitmap is given photoUri.getPath(), so the URI has to point to a file on
                // disk. A null bitmap is reported as no face.
                Bitmap bitmap = CommonUtils.decodeBitmap(photoUri.getPath());
                if(null != bitmap) {
                    // The detection model ships as an asset and is copied to storage on every run,
                    // because SeetaFace.init is given a file path.
                    String savePath = FileUtil.getStoragePath("/isa/download/");
                    savePath += "/seeta_fd_frontal_v1_0.bin";
                    FileUtil.copyAsset(FaceRegisterLocalActivity.this, "seeta_fd_frontal_v1_0.bin", savePath);
                    long t = System.currentTimeMillis();
                    // init has to come before faceDetection and unInit after it, so each detection
                    // loads and frees the model. The logged time covers all three steps.
                    SeetaFace.init(savePath);
                    String faceInfo = SeetaFace.faceDetection(bitmap);

                    SeetaFace.unInit();
                    Logger.debug("cost time:" + (System.currentTimeMillis() - t) + "ms");
                    // Any non-empty string from faceDetection counts as a face; its contents are
                    // not parsed.
                    if (!TextUtils.isEmpty(faceInfo)) {
                        // 检测出人脸
                        resultHandler.sendEmptyMessage(FACE_DETECTED);
                    } else {
                        // 未检测出人脸
                        resultHandler.sendEmptyMessage(FACE_NO_DETECTED);
                    }
                } else {
                    resultHandler.sendEmptyMessage(FACE_NO_DETECTED);
                }
            }
        }).start();
    }

    /**
     * Nulls the field after dismissing, so a later call finds nothing to dismiss.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the selected photo's file path with a null face id and flag 0, which sends
     * FaceRegisterNameFragment down its flag 0 branches. RESULT_OK from that screen under request
     * 5 closes this one.
     */
    private void startRegister() {
        Intent intent = new Intent(this, StandardActivity.class);
        FaceRegisterNameFragment.FaceRegisterData registerData =
                new FaceRegisterNameFragment.FaceRegisterData(null, selectedPhotoUri.getPath(), 0);
        intent.putExtra("extra_fragment", FaceRegisterNameFragment.class);
        intent.putExtra("extra_argument_face_un_register_data", registerData);
        startActivityForResult(intent, 5);
    }

    /**
     * Gallery picks pass 2 and camera shots pass 1. Both go to FaceRegisterLocalCutActivity.
     */
    private void handlePicked(Uri photoUri, int resourceWay) {
        // Request 4 returns the scaled copy under "extra_result_uri".
        startActivityForResult(new Intent(this, FaceRegisterLocalCutActivity.class).putExtra("extra_photo_uri", photoUri).putExtra("extra_resource_way", resourceWay), 4);
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_face_register_local);
        setTitle(R.string.txt_face_recognition_register);
        initView();
    }

    private void initView() {
        addButton = findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        detectingLayout = findViewById(R.id.ll_detection);
        facePreview = findViewById(R.id.iv_face);
        resultIcon = findViewById(R.id.iv_detection_result);
        resultText = findViewById(R.id.tv_detection_result);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * File URI of the camera's output file, kept so its path can be read after request 2 returns.
     */
    private Uri autoPhotoUri;       // 相机保存图片uri
    /**
     * Asks a camera app to write into a fresh empty file named by the current time. Nothing
     * happens when no app can handle the capture intent.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确认系统是否支持
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            // An existing file of the same name is deleted and missing parent folders are created
            // before the empty file is made. An IOException is only logged, and the capture still
            // starts.
            File file = new File(FileUtil.getPhotoPath("" + System.currentTimeMillis()));
            try {
                if (file.exists()) {
                    file.delete();
                }
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT < 24) {
                autoPhotoUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, autoPhotoUri);
                intent.putExtra("orientation", 0);
            } else {
                autoPhotoUri = Uri.fromFile(file);
                Uri uri = FileProvider.getUriForFile(this, "iSA.common.provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent, 2);
        }
    }
    /**
     * Asks the system crop activity for a 1:1 crop scaled to 300 by 300 and written to a new
     * timestamped file. Its result arrives under request 3.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        String fileName = "" + System.currentTimeMillis();
        String strFullDir = FileUtil.getPhotoPath(fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFullDir)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, 3);
    }

    /**
     * Shows the picker dialog; pickerListener maps its option 0 to the camera and option 1 to the
     * gallery.
     */
    private void showPicturePicker() {
        pickerFragment = new PicturePickerFragment();
        pickerFragment.setListener(pickerListener);
        pickerFragment.setCancelable(true);
        pickerFragment.show(getSupportFragmentManager(), "FacePictureSelectFragment");
    }

    private PicturePickerFragment.PickerListener pickerListener = new PicturePickerFragment.PickerListener() {
        @Override
        public void onOptionSelected(int optionId) {
            switch (optionId) {
                case 0:
                    // The camera opens only if permission check 1 passes; otherwise only the
                    // permission request is made here.
                    if (PermissionUtil.hasPermission(FaceRegisterLocalActivity.this, 1)) {
                        // 已授予权限
                        openCamera();
                    } else {
                        // 请求权限
                        PermissionUtil.requestPermission(FaceRegisterLocalActivity.this, 1, 1);
                    }
                    break;
                case 1:
                    openPhotoPicker();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // 选择照片
                if (resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
                    // The picker was limited to one photo, so only the first path is used, turned
                    // into a URI through ImageUrls.toUrl. An empty list ends handling.
                    List<String> list = (List<String>) data.getSerializableExtra("result");
                    if (CommonUtils.isEmpty(list))
                        return;
                    Uri uri = Uri.parse(ImageUrls.toUrl(list.get(0)));
                    handlePicked(uri, 2);
                }
                break;
            case 2:
                // 拍照获取图片
                if(resultCode == RESULT_OK) {
                    if(null != autoPhotoUri) {
                        // 再去裁剪图片
                        handlePicked(autoPhotoUri, 1);
                    }
                }
                break;
            case 3:
                // Deletes the raw camera file first, then reads the cropped image location from
                // the returned intent's action string.
                if(null != autoPhotoUri) {
                    // 删除拍照的原图
                    FileUtil.deleteFile(autoPhotoUri.getPath());
                }
                if(null != data) {
                    Uri photoUri = Uri.parse(data.getAction());
                    detectFace(photoUri);
                    selectedPhotoUri = photoUri;
                }
                break;
            case 4:
                // 已裁剪照片
                if (resultCode == RESULT_OK && data != null && data.hasExtra("extra_result_uri")) {
                    Uri photoUri = data.getParcelableExtra("extra_result_uri");
                    detectFace(photoUri);
                    selectedPhotoUri = photoUri;
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // 注册成功，退出
                    finish();
                }
                break;

        }
    }

    private final static int FACE_DETECTED = 1;         // 检测到人脸
    private final static int FACE_NO_DETECTED = 2;      // 未检测到人脸

    /**
     * Created on the main thread with the default constructor, so its messages run on that
     * thread's looper and may touch views.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FACE_DETECTED:
                    // 检测出人脸
                    dismissProgress();
                    resultIcon.setVisibility(View.VISIBLE);
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.drawable.face_detection_ok);
                    resultText.setText(R.string.txt_face_detection_ok);

                    // Only a detected face enables Next. A failed detection disables the
                    // button.
                    nextButton.setEnabled(true);
                    break;

                case FACE_NO_DETECTED:
                    // 未检测出人脸
                    dismissProgress();
                    resultIcon.setVisibility(View.VISIBLE);
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.drawable.face_detection_fail);
                    resultText.setText(R.string.txt_face_detection_fail);
                    nextButton.setEnabled(false);
                    break;

                default:        break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                showPicturePicker();
                break;
            case R.id.btn_next:
                startRegister();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops result messages still queued, so they are not handled after the activity is
        // destroyed.
        resultHandler.removeCallbacksAndMessages(null);
    }
}

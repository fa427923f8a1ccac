/*
 * Scales a picked or captured face photo so its shorter side is 300 pixels, saves it as a new JPEG
 * and returns its file URI to the caller under "extra_result_uri". The photo URI and source way
 * come in as extras. Way 1, the default, marks a camera file, which is deleted once scaled. Cancel
 * finishes without setting a result.
 */
package com.cydedex.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class FaceRegisterLocalCutActivity extends SwipeBackActivity implements View.OnClickListener{

    private SimpleDraweeView facePreview;

    private View cancelButton;
    private View completeButton;
    private View rotateButton;

    private Uri photoUri = null;
    /**
     * 1 means a camera shot and 2 a gallery pick, as sent by FaceRegisterLocalActivity. Only 1
     * leads to deleting the source file.
     */
    private int resourceWay = 1;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_face_register_local_cut);
        photoUri = (Uri) getParcelableFromExtra("extra_photo_uri");
        // 获取图片来源途径，默认是拍照方式获取
        resourceWay = getIntFromExtra("extra_resource_way", 1);
        initView();
    }

    private void initView() {
        facePreview = findViewById(R.id.iv_face_photo);
        cancelButton = findViewById(R.id.tv_cancel);
        rotateButton = findViewById(R.id.iv_rotate);
        completeButton = findViewById(R.id.tv_complete);
        if(null != photoUri) {
            ImageLoader.setViewImage(photoUri, facePreview);
        }

        cancelButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // 取消
                finish();
                break;
            case R.id.tv_complete:
                saveCroppedPhoto();
                break;
        }
    }

    /**
     * Keeps the aspect ratio while pinning the shorter side to 300. For example, 1200x900 gives
     * ratio 1.33 and limitW 300*1200/900 = 400, so the result is 400x300. 900x1200 gives 300x400,
     * and a square falls to the else branch and becomes 300x300. Integer division truncates the
     * long side.
     */
    private void saveCroppedPhoto() {
        // 此处照片保存成功后，才认为裁剪完成
        Bitmap bitmap = CommonUtils.decodeBitmap(photoUri.getPath());
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        float ratio = (float) originWidth / originHeight;
        Bitmap newBitmap ;
        if (ratio > 1f) {
            // 横向图片
            int limitW = 300 * originWidth / originHeight;
            newBitmap = CommonUtils.scaleBitmap(bitmap,limitW, 300);
        } else {
            // 纵向图片
            int limitH = 300 * originHeight / originWidth;
            newBitmap = CommonUtils.scaleBitmap(bitmap, 300, limitH);
        }
        if(resourceWay == 1) {
            // 删除原图
            FileUtil.deleteFile(photoUri.getPath());
        }
        // The output file is named by the current time. If it cannot be created, the screen
        // finishes with RESULT_CANCELED and the caller gets no URI.
        File newFile = new File(FileUtil.getPhotoPath(System.currentTimeMillis() + ""));
        try {
            if(newFile.exists()) {
                newFile.delete();
            }
            File parentFile = newFile.getParentFile();
            if(!parentFile.exists()) {
                parentFile.mkdirs();
            }
            newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        photoUri = Uri.fromFile(newFile);
        // Writes the scaled bitmap as JPEG at quality 90 before the URI is returned, so the caller
        // can read the file at once.
        CommonUtils.saveBitmap(newFile, newBitmap, Bitmap.CompressFormat.JPEG, 90);
        Intent intent = new Intent();
        intent.putExtra("extra_result_uri", photoUri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

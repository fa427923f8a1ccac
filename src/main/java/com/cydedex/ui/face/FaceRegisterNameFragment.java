/*
 * Registers a face photo under a person: either a new person named in the text field or an
 * existing one picked from the grid of faces loaded from FaceApi. registerData, read from the
 * arguments in onCreate, decides which calls are made. Flag 0 sends the photo through
 * addFaceToPeople or addPeople; any other flag uses uploadPeopleFace followed by updateFace, or
 * registerFace. For flag 0 a successful call only arms a 10-second timeout message, and the final
 * outcome arrives as event 330 through onMessage. Complete is enabled while a name is typed or a
 * face is selected.
 */
package com.cydedex.ui.face;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.OnSaveListener;
import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.api.FaceApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.DeviceInfo;
import com.cydedex.data.face.RegisteredFaceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.face.adapter.FaceSelectFragment;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRegisterNameFragment extends BaseFragment implements View.OnClickListener, FaceSelectFragment.FaceSelectCallback {
    private InputEditTextView nameInput;
    private GridView faceGrid;
    private View completeButton;
    private FaceRegisterData registerData = null;
    private FaceSelectFragment faceSelectFragment;
    private List<RegisteredFaceItem> registeredFaces;

    /**
     * Position in registeredFaces of the selected face, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    private Dialog loadingDialog;

    /**
     * Trims before checking, so a name of only spaces counts as empty.
     */
    private boolean isNameFilled(EditText paramEditText) {
        String str = paramEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            return true;
        }

        return false;
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            refreshCompleteButton();
        }
    };



    @Override
    protected void initData(Bundle paramBundle) {
        loadFaces();
    }

    /**
     * Disabled only when the trimmed name is empty and no face is selected, so typing a name or
     * tapping a face is enough on its own. Returns the new state.
     */
    public boolean refreshCompleteButton() {
        if(!isNameFilled(nameInput.getEditText()) && selectedIndex == -1) {
            completeButton.setEnabled(false);
            return false;
        } else {
            completeButton.setEnabled(true);
            return true;
        }
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_face_recognition_register);
        nameInput = (InputEditTextView) findViewById(R.id.face_register_name);
        nameInput.addTextChangedListener(nameWatcher);
        faceGrid = (GridView) findViewById(R.id.gv_face_name);
        completeButton = findViewById(R.id.tv_face_register_select_complete);
        completeButton.setOnClickListener(this);
    }


    /**
     * Request type 2 fetches the registered faces. The grid adapter and its selection callback are
     * set only when the list is non-empty, so with no faces selectedIndex stays -1 and only a
     * typed name enables Complete.
     */
    private void loadFaces() {
        FaceApi.getFaceList(2, new FaceApi.OnResultCallback() {
            @Override
            public void onResult(int result, DeviceInfo info) {
                FaceRegisterNameFragment.this.registeredFaces = info.registeredFaces;
                if (!(CommonUtils.isEmpty(registeredFaces))) {
                    faceSelectFragment = new FaceSelectFragment(context, registeredFaces, false);
                    faceGrid.setAdapter(faceSelectFragment);
                    faceSelectFragment.setCallback(FaceRegisterNameFragment.this);
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_face_register_name, null);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_face_register_select_complete) {
            // The loading dialog is shown before branching. Each path dismisses it later, either
            // in its callback, in onMessage or in the timeout.
            loadingDialog = DialogUtil.showLoadingDialog(context);
            if(registerData.flag == 0) {
               // Flag 0 with a selected face adds the photo to that person's people_id. The name
               // field is ignored in this case, even if filled.
               if(selectedIndex != -1) {
                   // 选中已存在的用户
                   FaceApi.addFaceToPeople(registeredFaces.get(selectedIndex).people_id, registerData.img_url
                   , new DeviceCallbacks.ResultListener() {
                       @Override
                       public void onResult(int result) {
                           if(ResultCodes.isSuccess(result)) {
                               timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                           } else {
                               loadingDialog.dismiss();
                               ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                           }
                       }
                   });
               } else {
                   // 新建用户名称
                   FaceApi.addPeople(registerData.flag, nameInput.getText().toString(), registerData.img_url,
                           new DeviceCallbacks.ResultListener() {
                               @Override
                               public void onResult(int result) {
                                   if(ResultCodes.isSuccess(result)) {
                                       // Sets RESULT_OK for the caller of the hosting activity and
                                       // finishes it.
                                       setActivityResult(Activity.RESULT_OK, null); finish();
                                       timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                                   } else {
                                       loadingDialog.dismiss();
                                       ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                                   }
                               }
                           });
               }
            } else {
                // For other flags the photo is first downloaded to a local file, whose path is
                // what uploadPeopleFace receives.
                if(selectedIndex != -1) {
                 // 先把图片保存到本地
                    final RegisteredFaceItem item = registeredFaces.get(selectedIndex);
                    final String destPath = FileUtil.getStoragePath("/isa/face/") + "temp";
                   ImageLoader.loadImage(ImageUrls.buildUrl(registerData.img_url), destPath, new OnSaveListener() {
                       @Override
                       public void onResult(boolean b) {
                           // A failed download dismisses the dialog and shows the default error
                           // toast without calling the device.
                           if (!b) {
                               loadingDialog.dismiss();
                               ToastUtil.showToast(ToastUtil.getString(R.string.errcode_default_tip));
                               return;
                           }
                           FaceApi.uploadPeopleFace(item.people_id, destPath, new DeviceCallbacks.ResultListener() {
                               @Override
                               public void onResult(int result) {
                                   if(ResultCodes.isSuccess(result)) {
                                       // 选择模式下，已注册
                                       FaceApi.updateFace(1, registerData.face_id, new DeviceCallbacks.ResultListener() {
                                           @Override
                                           public void onResult(int result) {
                                               loadingDialog.dismiss();
                                               goBack();
                                           }
                                       });
                                   } else {
                                       loadingDialog.dismiss();
                                       ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                                   }
                                   // The temporary file is deleted after the upload callback, on
                                   // success and on failure alike.
                                   FileUtil.deleteFile(destPath);
                               }
                           });
                       }
                   });
               } else {
                   // With no face selected, registerFace sends the flag, face id, photo URL and
                   // untrimmed name in one call, and the screen goes back on success.
                   FaceApi.registerFace(registerData.flag, registerData.face_id, registerData.img_url, nameInput.getText().toString(),
                           new DeviceCallbacks.ResultListener() {
                               @Override
                               public void onResult(int result) {
                                   if(ResultCodes.isSuccess(result)) {
                                       loadingDialog.dismiss();
                                       goBack();
                                   } else {
                                       loadingDialog.dismiss();
                                       ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                                   }
                               }
                           });
               }
            }
        }
    }

    /**
     * Message 1 is the 10-second timeout for the flag 0 paths. It is removed when event 330
     * arrives.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    ToastUtil.showToast(ToastUtil.getString(R.string.errcode_default_tip));
                    break;
            }
        }
    };

    @Override
    protected void onMessage(EventMessage response) {
        // Event 330 ends the flag 0 wait. The dialog is closed and the timeout cancelled before
        // parsing, so even a JSONException leaves no dialog or pending timeout.
        switch (response.what) {
            case 330:
                loadingDialog.dismiss();
                timeoutHandler.removeMessages(1);
                JSONObject jsonObject = (JSONObject) response.obj;
                try {
                    // The "result" field is read as a string. Success posts event 331 and goes
                    // back; otherwise the default error toast shows and the screen stays.
                    if(ResultCodes.isSuccess(jsonObject.getString("result"))) {
                        EventBus.post(new EventMessage(331));
                        goBack();
                    } else {
                        ToastUtil.showToast(ToastUtil.getString(R.string.errcode_default_tip));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so registerData is set before onClick uses flag, face_id and img_url.
        registerData = (FaceRegisterData) serializeFromArguments("extra_argument_face_un_register_data");
    }

    @Override
    public void onDestroy() {
        // Removes the pending timeout so it cannot touch the dialog after the fragment is
        // destroyed.
        timeoutHandler.removeMessages(1);
        super.onDestroy();
    }


    /**
     * A deselection resets selectedIndex to -1, so Complete then depends on the name field alone.
     */
    @Override
    public void onSelectionChanged(int position, boolean selected) {
        // 选择了已有用户
        if(selected == false) {
            position = -1;
        }
        selectedIndex = position;
        refreshCompleteButton();
    }


    protected boolean isBackEnabled() {
        return true;
    }


    /**
     * Serializable so it can travel as an intent extra and in fragment arguments. Flag 0 paths use
     * only img_url; other flags also use face_id.
     */
    public static class FaceRegisterData implements Serializable {
        public String face_id;
        public String img_url;
        public int flag;
        public FaceRegisterData(String faceId, String imgUrl, int flag) {
            face_id = faceId;
            img_url = imgUrl;
            this.flag = flag;
        }
    }
}

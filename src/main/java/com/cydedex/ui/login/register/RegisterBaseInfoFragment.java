/*
 * Collects the first name, last name, birthday and gender for a new account and forwards them to
 * RegisterNextFragment. The text watcher on the three text fields and the gender radio listener
 * both call updateNextButton, which enables Next only when all three fields hold non-blank text.
 * The birthday field cannot be typed into; tapping it opens a date dialog whose OK button writes
 * both the stored birthday string and the displayed text. On Next, submitInfo checks the values
 * again, copies them into the shared accountData and passes it on, while the Skip menu item passes
 * accountData on unchanged.
 */
package com.cydedex.ui.login.register;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.common.DateData;
import com.cydedex.immersionbar.OnKeyboardListener;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;

/**
 * 注册-->添加信息list界面
 */
public class RegisterBaseInfoFragment extends RegisterBaseFragment implements View.OnClickListener {

    private ScrollView scrollView;
    private InputEditTextView lastNameInput;
    private InputEditTextView firstNameInput;
    private InputEditTextView birthdayInput;
    private TextView tipsView;

    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton secretButton;
    private LoadingBtn nextButton;

    private String firstName;
    private String lastName;
    /**
     * Set only by the date dialog's OK button, in yyyy-MM-dd form; submitInfo checks this field
     * rather than the displayed text.
     */
    private String birthday;
    //取消选择后性别情况
    private int gender = 0;

    /**
     * 调用日期弹窗的Dialog
     */
    private Dialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fragment is flagged as having an options menu and
        // onCreateOptionsMenu adds the Skip item.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds a Skip action with item id 13, always shown in the action bar;
        // onOptionsItemSelected matches on the same id, so the two must change together.
        MenuItem item = menu.add(Menu.NONE, 13, Menu.NONE, getString(R.string.skip));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //跳出选择流程，点击跳转到下一页
        if (item.getItemId() == 13) {
            // Skipping forwards accountData as received, without the names, birthday or gender
            // from this screen, and only under the register_account_data key, so verifyId is not
            // put in the bundle.
            Bundle bundle = new Bundle();
            bundle.putSerializable("register_account_data", accountData);
            startFragment(RegisterNextFragment.class, bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int messageWhat = 1;
    /**
     * Receives the delayed message posted when the soft keyboard opens; handleMessage only
     * delegates to the default handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any still-pending message, such as one posted 100 ms after the keyboard opens,
        // before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * One watcher instance is shared by all three text fields, so a change in any of them
     * re-evaluates the Next button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        //输入之前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        //输入的时候
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        //输入完成后回调
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };

    private CompoundButton.OnCheckedChangeListener genderChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Derives gender from whichever button is checked rather than from isChecked, so the
            // value stays right while one button unchecks and another checks: male gives 1, female
            // 2, and the secret button or none gives 0.
            if (maleButton.isChecked()) {
                gender = 1;
            } else if (femaleButton.isChecked()) {
                gender = 2;
            } else {
                gender = 0;
            }
            updateNextButton();
        }
    };

    private boolean isTextFilled(EditText editText) {
        // Whitespace-only text counts as empty because of the trim, so "  " gives false.
        boolean notEmpty = !TextUtils.isEmpty(editText.getText().toString().trim());
        return notEmpty;
    }

    /**
     * Enables Next only when first name, last name and birthday text are all non-blank; gender
     * never blocks it since it always holds a value. The returned flag repeats the enabled state.
     */
    public boolean updateNextButton() {
        boolean firstNameFilled = isTextFilled(firstNameInput.getEditText());
        boolean lastNameFilled = isTextFilled(lastNameInput.getEditText());
        boolean birthDayFilled = isTextFilled(birthdayInput.getEditText());
        boolean enable = firstNameFilled && lastNameFilled && birthDayFilled;
        if (enable) {
            nextButton.setEnabled(true);
            return true;
        }
        nextButton.setEnabled(false);
        return false;
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        firstNameInput = (InputEditTextView) findViewById(R.id.register_edit_first_name);
        firstNameInput.addTextChangedListener(inputWatcher);

        lastNameInput = (InputEditTextView) findViewById(R.id.register_edit_last_name);
        lastNameInput.addTextChangedListener(inputWatcher);

        birthdayInput = (InputEditTextView) findViewById(R.id.register_edit_birthday);
        birthdayInput.addTextChangedListener(inputWatcher);
        birthdayInput.setOnClickListener(this);
        // The inner EditText is disabled so the date can only come from the picker opened by
        // clicks on the birthday view, and its text color is set to black so it keeps black text
        // while disabled.
        birthdayInput.getEditText().setEnabled(false);
        birthdayInput.getEditText().setTextColor(getColor(R.color.black));

        maleButton = (RadioButton) findViewById(R.id.radio_btn_male);
        femaleButton = (RadioButton) findViewById(R.id.radio_btn_female);
        secretButton = (RadioButton) findViewById(R.id.radio_btn_secret);
        maleButton.setOnCheckedChangeListener(genderChangeListener);
        femaleButton.setOnCheckedChangeListener(genderChangeListener);
        secretButton.setOnCheckedChangeListener(genderChangeListener);

        nextButton = (LoadingBtn) findViewById(R.id.register_next);
        // Starts disabled until updateNextButton sees all three text fields filled.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);

        tipsView = (TextView) findViewById(R.id.tips);
        // LinkMovementMethod makes clickable spans in the tips text respond to taps.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_register_base_info, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_register_account_info);
        findViews();
        if (immersionBar != null) {
            // When the immersion bar is present, keyboard handling is enabled and each keyboard
            // pop-up posts message 1 to the handler after 100 ms.
            immersionBar.keyboardEnable(true, 16)
                    .setOnKeyboardListener(new OnKeyboardListener() {

                        @Override
                        public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                            if (isPopup) {
                                handler.sendEmptyMessageDelayed(messageWhat, 100);
                            }
                        }
                    })
                    .init();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initViews having already run findViews; checking the secret button fires
        // genderChangeListener, which sets gender to 0 and evaluates the Next button once at
        // start.
        secretButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Birthday taps open the date dialog; Next taps run validation and navigation.
            case R.id.register_edit_birthday: {
                openDatePicker();
                break;
            }
            case R.id.register_next: {
                submitInfo();
                break;
            }
        }
    }

    /**
     * 设置个人信息提交完成
     */
    private void submitInfo() {
        // Both names are trimmed before checking, matching isTextFilled, and both show the same
        // error message when blank.
        firstName = firstNameInput.getText().toString().trim();
        if (CommonUtils.isEmpty(firstName)) {
            showToast(getString(R.string.error_enter_name));
            return;
        }

        lastName = lastNameInput.getText().toString().trim();
        if (CommonUtils.isEmpty(lastName)) {
            showToast(getString(R.string.error_enter_name));
            return;
        }

        // Checks the stored yyyy-MM-dd value, which only the date dialog's OK button sets, rather
        // than the shown text.
        if (CommonUtils.isEmpty(birthday)) {
            showToast(getString(R.string.error_birth_date));
            return;
        }
        // Writes into the same accountData object received from the arguments, then forwards it to
        // RegisterNextFragment.
        accountData.firstname = firstName;
        accountData.lastname = lastName;
        accountData.birthday = birthday;
        accountData.gender = gender;
        Bundle bundle = new Bundle();
        bundle.putSerializable("register_account_data", accountData);
        startFragment(RegisterNextFragment.class, bundle);
    }

    /**
     * 日期选择弹窗
     */
    protected void showDatePicker(DateData date) {
        // Builds a new dialog on each call; the dismiss listener clears datePickerDialog, and the
        // cancel and OK handlers dismiss through that field.
        datePickerDialog = new Dialog(context, R.style.CustomTheme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null);
        datePickerDialog.setContentView(contentView);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                datePickerDialog = null;
            }
        });

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_selector);
        final View cancelBtn = contentView.findViewById(R.id.btn_cancel);
        final View okBtn = contentView.findViewById(R.id.btn_ok);

        // Capping at the current time keeps a birthday from being set in the future.
        datePicker.setMaxDate(System.currentTimeMillis());
        // DateData months are treated as 1-based while DatePicker months are 0-based, hence the
        // minus one here and the plus one when reading back; the listener enables OK once the user
        // changes the date, its starting state coming from the layout.
        datePicker.init(date.year(), date.month() - 1, date.day(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                okBtn.setEnabled(true);
            }
        });

        // A failure while showing is printed and ignored; the button listeners below are still
        // attached afterwards.
        try {
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                // Example: picking 7 March 2001 gives month 2 from the picker, raised to 3, so
                // birthday becomes 2001-03-07 and the field shows 03/07/2001; single-digit months
                // and days get a leading zero.
                birthday = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                String date = (month < 10 ? "0" + month : month) + "/" + (day < 10 ? "0" + day : day) + "/" + year;
                birthdayInput.setText(date);
                datePickerDialog.dismiss();
            }
        });
    }

    /**
     * 打开日期选择框
     */
    private void openDatePicker() {
        // The dialog starts at whatever date a newly constructed DateData holds.
        DateData dateData = new DateData();
        showDatePicker(dateData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // These lifecycle overrides only add a trace log line around the default behaviour.
        Logger.trace();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.trace();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.trace();
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        Logger.trace();
    }
}

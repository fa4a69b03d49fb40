/*
 * Feedback form with a suggestion field and an email field, both drawn in a font loaded from the
 * app's assets. Submitting checks that both are filled, sends them through BookApi, shows a
 * success toast and closes the screen.
 */
package com.norlerel.activities.account;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.http.BookApi;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.et_email)
    EditText etEmail;

    @Override
    protected void initData() {
        tvTitle.setText(R.string.account_feedback);

        etInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Nexa Bold.otf"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.tvSubmit)
    void submit() {
        // Input is trimmed before the check, so text made only of spaces counts as empty and shows
        // the empty-suggestion toast.
        String suggestion = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.showCenteredToast(this, R.string.account_feedback_empty_suggestion);
            return;
        }
        String email = etEmail.getText().toString().trim();
        // The suggestion is checked first: with both fields empty only the suggestion toast
        // appears. Focus moves to the email field only when the email alone is missing.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showCenteredToast(this, R.string.account_feedback_empty_email);
            etEmail.requestFocus();
            return;
        }
        BookApi api = BookApi.getInstance(this);
        api.sendFeedback(suggestion, email);
        // The success toast and finish() follow right after sendFeedback is called, without
        // waiting for any reply.
        ToastUtils.showCenteredToast(this, R.string.account_feedback_submit_success);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void cleanup() {

    }
}

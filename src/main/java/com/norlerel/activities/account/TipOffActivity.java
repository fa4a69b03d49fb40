/*
 * Form for reporting a manga. The launching intent supplies the manga name, manga id and source
 * id, plus the contributor named in the heading. submit sends the typed reason and email with
 * those ids through ApiClient.reportBook. Both inputs are trimmed and must be non-empty, and the
 * reason is checked first. After the call, a success notice is shown and the screen closes.
 */
package com.norlerel.activities.account;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;

public class TipOffActivity extends BaseActivity {
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tv_contributor)
    TextView tvContributor;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private String mangaName;
    private String sourceId;
    private String mangaId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tip_off;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.report);
        etInput.setTypeface(TypefaceUtils.getTypeface(this));
        etEmail.setTypeface(TypefaceUtils.getTypeface(this));
        // These extras are read once here and reused by submit; absent extras stay null and are
        // passed to reportBook as they are.
        mangaName = getIntent().getStringExtra("manga_name");
        mangaId = getIntent().getStringExtra("manga_id");
        sourceId = getIntent().getStringExtra("source_id");
        String contributor = getIntent().getStringExtra("contributor");
        tvContributor.setText(getString(R.string.report_to, contributor));
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.tvSubmit)
    void submit() {
        // Trimming makes whitespace-only input count as empty.
        String cause = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(cause)) {
            ToastUtils.showNotice(this, R.string.report_empty_reason);
            return;
        }
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showNotice(this, R.string.account_feedback_empty_email);
            // Only the email check moves focus, putting the cursor straight into the field that
            // needs filling.
            etEmail.requestFocus();
            return;
        }
        ApiClient.getInstance(this).reportBook(mangaName,sourceId,mangaId,cause, email);
        ToastUtils.showNotice(this, R.string.account_feedback_submit_success);
        finish();
    }

    @Override
    protected void release() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}

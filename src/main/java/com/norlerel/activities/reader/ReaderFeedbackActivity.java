/*
 * Collects reader feedback on a manga chapter: free text, tags picked from issues stored in the
 * local database, and an optional email. initData fills the tag layout and reads the manga id,
 * name, chapter index, chapter and type from the intent, and onPostInit keeps the current tag
 * selection in selectedIssueIds. submit merges the typed text and the selected issues and sends
 * them with the intent values through the book API, then closes the screen.
 */
package com.norlerel.activities.reader;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.db.Issue;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReaderFeedbackActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tfl_issue)
    TagFlowLayout tflIssue;

    private IssueAdapter issueAdapter;
    private List<Integer> selectedIssueIds = new ArrayList<>();
    private List<Issue> issues = new ArrayList<>();
    private String mangaId;
    private String mangaName;
    /**
     * -1 and 1 are the defaults used when the intent omits chapter_index or type.
     */
    private int chapterIndex = -1;
    private String chapter;
    private int feedbackType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader_feedback;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.account_feedback);
        // Both input fields use the same font loaded from the app's assets.
        etInput.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Nexa Bold.otf"));
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Nexa Bold.otf"));

        issueAdapter = new IssueAdapter(this);
        tflIssue.setAdapter(issueAdapter);
        MangaDbManager database = MangaDbManager.getInstance(this);
        issueAdapter.setIssues(database.loadIssues());

        mangaId = getIntent().getStringExtra("manga_id");
        mangaName = getIntent().getStringExtra("manga_name");
        chapterIndex = getIntent().getIntExtra("chapter_index", -1);
        chapter = getIntent().getStringExtra("model_chapter");
        feedbackType = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();

        tflIssue.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelect(Set<Integer> selectPosSet) {
                // The set holds tag positions, which submit later turns into issues through
                // getIssue.
                selectedIssueIds.clear();
                selectedIssueIds.addAll(selectPosSet);
            }
        });
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.tvSubmit)
    void submit() {
        // Rebuilt on each submit so a rejected attempt leaves no stale entries.
        issues.clear();

        String suggestion = etInput.getText().toString().trim();
        if (!TextUtils.isEmpty(suggestion)) {
            Issue suggestionIssue = new Issue();
            // Typed text becomes an extra issue with index 0, placed ahead of the selected tags.
            suggestionIssue.setIndex(0);
            suggestionIssue.setContent(suggestion);
            issues.add(suggestionIssue);
        }

        for (int index : selectedIssueIds) {
            issues.add(issueAdapter.getIssue(index));
        }

        // Blank text and no selected tag cancel the submit with a toast and keep the screen open.
        if (issues.isEmpty()) {
            ToastUtils.showCenteredToast(this, R.string.account_feedback_empty_suggestion);
            return;
        }

        String email = etEmail.getText().toString().trim();
        // The success toast and finish come right after this call, with no result from it awaited.
        BookApi.getInstance(this).sendReaderFeedback(mangaName, mangaId,
                chapter, chapterIndex, feedbackType, issues, email);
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

/*
 * Shows one FAQ entry in a title bar screen. Its title and body arrive as HTML strings in the
 * intent extras "title" and "content" and are rendered as styled text. The back arrow closes the
 * screen.
 */
package com.norlerel.activities;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;

public class FAQDetailActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tv_faq_title)
    TextView tvFAQTitle;

    @BindView(R.id.tv_faq_content)
    TextView tvFAQContent;

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq_detail;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.faq_title);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        // If either extra is missing or empty, the screen closes at once rather than showing blank
        // text.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            finish();
            return;
        }

        tvFAQTitle.setText(Html.fromHtml(title));
        tvFAQContent.setText(Html.fromHtml(content));
    }

    @Override
    protected void cleanup() {

    }
}

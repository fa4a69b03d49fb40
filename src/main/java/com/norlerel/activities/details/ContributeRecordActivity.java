/*
 * Shows a contribution history list for one manga and lets the user go on to contribute or to tip
 * off about it. initView reads the manga name, ids and contributor from the launching Intent and
 * hands them, with the chapter list, to the adapter. initData then gives the adapter a listener
 * whose two callbacks start the next screen.
 */
package com.norlerel.activities.details;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.account.ContributeActivity;
import com.norlerel.activities.account.TipOffActivity;

import java.util.ArrayList;

public class ContributeRecordActivity extends BaseActivity {

    @BindView(R.id.rv_container)
    RecyclerView rvContainer;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private ContributeAdapter adapter;
    /**
     * Filled from the Intent in initView and read again when the tip-off callback fires, so the
     * tip-off screen gets the same values this screen was opened with.
     */
    private String mangaName,mangaId,sourceId,contributor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contribute_record;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.contribution_history);
        // The adapter must exist and be attached before setData runs below, since setData is
        // called on this instance.
        adapter = new ContributeAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvContainer.setLayoutManager(layoutManager);
        rvContainer.setAdapter(adapter);

        mangaName = getIntent().getStringExtra("manga_name");
        mangaId = getIntent().getStringExtra("manga_id");
        sourceId = getIntent().getStringExtra("source_id");
        contributor = getIntent().getStringExtra("contributor");

        // Raw list of parcelables under "chapter_list"; Android returns null here when the extra
        // is absent, and that null is passed straight to the adapter.
        ArrayList chapters = getIntent().getParcelableArrayListExtra("chapter_list");
        adapter.setData(mangaName,contributor,chapters);

    }

    @Override
    protected void release() {
    }

    @Override
    protected void initData() {
        super.initData();

        // The callbacks read the fields when clicked, not when registered, so they see the values
        // initView stored.
        adapter.setListener(new ContributeAdapter.ContributeListener() {
            @Override
            public void onContributeClick() {
                // The contribute screen is started with no extras.
                startActivity(new Intent(ContributeRecordActivity.this, ContributeActivity.class));
            }

            @Override
            public void onTipOffClick() {
                // Forwards the four values under the same keys this screen received them with.
                Intent intent = new Intent(ContributeRecordActivity.this, TipOffActivity.class);
                intent.putExtra("manga_id", mangaId);
                intent.putExtra("manga_name", mangaName);
                intent.putExtra("source_id", sourceId);
                intent.putExtra("contributor", contributor);
                startActivity(intent);
            }
        });
    }
}

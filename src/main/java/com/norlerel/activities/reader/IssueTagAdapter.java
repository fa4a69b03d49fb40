/*
 * Feeds Issue objects to a TagFlowLayout, producing one inflated tag view per issue that shows the
 * issue's content.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.db.Issue;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class IssueTagAdapter extends TagAdapter {
    private Context context;
    private List<Issue> issues = new ArrayList<>();

    public IssueTagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given issues into the adapter's own list, replacing any earlier ones, then calls
     * notifyDataChanged. The argument must not be null, because addAll would throw.
     */
    public void setIssues(List<Issue> issues) {
        this.issues.clear();
        this.issues.addAll(issues);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        return getIssue(position);
    }

    /**
     * Positions follow the order given to setIssues. An out-of-range position throws from
     * List.get.
     */
    public Issue getIssue(int position) {
        return issues.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createTagView(parent, position, (Issue) o);
    }

    public View createTagView(FlowLayout parent, int position, Issue issue) {
        // A new view is inflated on every call, with no parent and no reuse.
        View tagView = View.inflate(context, R.layout.item_feedback_issue, null);
        TextView tvName = (TextView) tagView.findViewById(R.id.tv_name);
        tvName.setText(issue.getContent());
        return tagView;
    }
}

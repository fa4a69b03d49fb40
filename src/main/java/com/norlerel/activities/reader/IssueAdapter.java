/*
 * Feeds a tag flow layout with feedback issues: setIssues copies the given list into the adapter's
 * own and calls notifyDataChanged, and each tag is inflated from the issue layout with the issue's
 * content as its text. Positions index into that copied list, so getIssue maps a selected tag
 * position back to its Issue.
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

public class IssueAdapter extends TagAdapter {
    private Context context;
    private List<Issue> issues = new ArrayList<>();

    public IssueAdapter(Context context) {
        this.context = context;
    }

    public void setIssues(List<Issue> issues) {
        // Clearing then copying keeps the adapter's own list, so later changes to the caller's
        // list don't affect it.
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

    public Issue getIssue(int position) {
        return issues.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createIssueView(parent, position, (Issue) o);
    }

    public View createIssueView(FlowLayout parent, int position, Issue issue) {
        // Inflated with no parent, so each call builds a fresh tag view.
        View view = View.inflate(context, R.layout.item_feedback_issue, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_name);
        tv.setText(issue.getContent());
        return view;
    }
}

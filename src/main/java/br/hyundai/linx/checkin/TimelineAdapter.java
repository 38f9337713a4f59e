package br.hyundai.linx.checkin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import linx.lib.util.draw.DrawUtilities;

/**
 * Header row of the schedule board: one label per grid column, the consultant column first (its
 * entry is the page's "timeline" marker, left blank), then the times of the page.
 */
public class TimelineAdapter extends BaseAdapter {

	private final FragmentActivity activity;
	private final List<String> timeline;

	public TimelineAdapter(FragmentActivity activity, List<String> timeline) {
		this.activity = activity;
		this.timeline = timeline;
	}

	@Override
	public int getCount() {
		return timeline.size();
	}

	@Override
	public Object getItem(int position) {
		return timeline.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(activity);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextColor(Color.BLACK);
			int padding = DrawUtilities.dpToPx(4.0f, activity);
			tv.setPadding(padding, padding, padding, padding);
		}
		String rotulo = timeline.get(position);
		tv.setText("timeline".equals(rotulo) ? "" : rotulo);
		return tv;
	}
}

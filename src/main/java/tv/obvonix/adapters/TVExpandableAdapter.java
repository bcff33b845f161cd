/*
 * Feeds an expandable list where each Group is a header row and its Channel objects are the rows
 * below it. Child rows show the channel name, icon, current programme, and archive and record
 * markers. The row whose id matches the channel passed to setCurrentChannel is underlined, and a
 * new highlight appears only once rows are redrawn. Taps on a row's record button reach onClick,
 * which decodes the group and child positions stored in the button's tag and hands them to the
 * fragment's onChildPlayClick.
 */
package tv.obvonix.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.obvonix.R;
import tv.obvonix.config.ApplicationConfiguration;
import tv.obvonix.entities.Channel;
import tv.obvonix.entities.Group;
import tv.obvonix.fragments.TVFragment;

public class TVExpandableAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	public static final String TAG = "TVExpandableAdapter";
	private Context mContext;
	private List<Group> groups;
	private TVFragment mFragment;
	/**
	 * Channel whose row is underlined; matched by id, so a different Channel instance with the
	 * same id also matches.
	 */
	private Channel curChannel;

	public TVExpandableAdapter(Context context, TVFragment fragment,
			List<Group> groups) {
		mContext = context;
		this.groups = groups;
		mFragment = fragment;
	}

	/**
	 * Both arguments are Unix seconds, formatted in the default time zone; under UTC, 3600 and
	 * 9000 give "1:00-2:30".
	 */
	private String convertToTime(long startTime, long endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.UK);
		Date start = new Date(startTime * 1000);
		Date end = new Date(endTime * 1000);
		String startTxt = sdf.format(start);
		String endTxt = sdf.format(end);
		return startTxt + "-" + endTxt;
	}

	/**
	 * Устанавливаем текущий канал для выделения в списке телеканалов
	 * 
	 * @param ch
	 *            - текущий канал
	 */
	public void setCurrentChannel(Channel ch) {
		this.curChannel = ch;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChannels().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Channel child = (Channel) getChild(groupPosition, childPosition);
		View view = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null)
			view = inflater.inflate(R.layout.child_layout, null);
		CharSequence cs;
		// curChannel stays null until setCurrentChannel is called, and until then no row is
		// underlined.
		if (curChannel != null && child.getId() == curChannel.getId())
			cs = Html.fromHtml("<u>" + child.getName() + "</u>");
		else
			cs = child.getName();
		TextView tvChild = (TextView) view.findViewById(R.id.tvChild);
		tvChild.setText(cs);
		ImageView childImage = (ImageView) view.findViewById(R.id.childImage);
		// The shared image loader fetches the icon using the display options and loading listener
		// from ApplicationConfiguration.
		ImageLoader.getInstance()
				.displayImage(
						child.getIconUrl(),
						childImage,
						ApplicationConfiguration.getInstance()
								.getDisplayImageOptions(),
						ApplicationConfiguration.getInstance()
								.getImageLoadingListener());
		TextView tvProgram = (TextView) view
				.findViewById(R.id.tvChild_program);
		// Cleared first, because a recycled view may still hold the previous channel's programme
		// text.
		tvProgram.setText("");
		// This writes back to the Channel, so a null programme name becomes "" in the model
		// itself, not just in this row.
		if (child.getEpg_progname() == null)
			child.setEpg_progname("");
		// When the start is 0, the row keeps the empty text; otherwise the time range is drawn in
		// orange before the programme name.
		if (child.getEpg_start() != 0)
			tvProgram.setText(Html.fromHtml("<font color=\"#ff9600\">"
					+ convertToTime(child.getEpg_start(), child.getEpg_end())
					+ "</font>&nbsp;&nbsp;" + child.getEpg_progname()));
		View ivRecord = view.findViewById(R.id.tvChild_camera);
		if(child.getHave_archive() == 1)
			ivRecord.setVisibility(View.VISIBLE);
		else
			ivRecord.setVisibility(View.INVISIBLE);
		ImageView ivRecordAdd = (ImageView) view
				.findViewById(R.id.tvChild_record);
		ivRecordAdd.setOnClickListener(this);
		// Stores the position pair as "group;child", which onClick splits back into two indices;
		// group 2, child 5 gives "2;5".
		ivRecordAdd.setTag(groupPosition + ";" + childPosition);
		// Equal start and end, such as both 0, hide the record button.
		if (child.getEpg_start() == child.getEpg_end())
			ivRecordAdd.setVisibility(View.INVISIBLE);
		else
			ivRecordAdd.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChannels().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Group group = (Group) getGroup(groupPosition);
		View view = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null)
			view = inflater.inflate(R.layout.group_layout, null);
		TextView tvGroup = (TextView) view.findViewById(R.id.tvGroup);
		tvGroup.setText(group.getName());
		ImageView ivArrow = (ImageView) view.findViewById(R.id.tvGroup_arrow);
		if (isExpanded)
			ivArrow.setImageResource(R.drawable.arrow_down_blue);
		else
			ivArrow.setImageResource(R.drawable.arrow_right_blue);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View view) {
		// Only the record button is handled; getChildView registers this adapter as that view's
		// click listener.
		switch (view.getId()) {
		case R.id.tvChild_record:
			String tag = (String) view.getTag();
			if (tag != null) {
				String[] tags = tag.split(";");
				// Tags with other than two parts are ignored; Integer.parseInt throws on parts
				// that are not numbers.
				if (tags != null && tags.length == 2)
					mFragment.onChildPlayClick(Integer.parseInt(tags[0]),
							Integer.parseInt(tags[1]));
			}
			break;
		}
	}
}

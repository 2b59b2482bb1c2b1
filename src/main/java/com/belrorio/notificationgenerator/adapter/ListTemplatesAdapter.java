/*
 * Backs a list view of notification templates. Each row shows the template's target app label and
 * icon, its text fields and its scheduling state, and has a button that switches scheduling on or
 * off. getView binds rows through a cached ViewHolder and re-reads the scheduling start and status
 * from mTemplateDao on every bind. The button's listener shares the same resources, package
 * manager and DAO: it sets or cancels alarms, writes the new status back through the DAO, shows a
 * toast and sends a broadcast with the new status and the row position.
 */
package com.belrorio.notificationgenerator.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.notificationgenerator.AddTemplateActivity;
import com.belrorio.notificationgenerator.R;
import com.belrorio.notificationgenerator.dao.TemplateDAO;
import com.belrorio.notificationgenerator.model.Template;
import com.belrorio.notificationgenerator.receiver.AlarmReceiver;
import com.belrorio.notificationgenerator.util.DateHelper;
import com.belrorio.notificationgenerator.util.Globals;

import java.text.DateFormat;
import java.util.List;

public class ListTemplatesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Template> mItems;

	public static final String TAG = "ListTemplatesAdapter";

	private Context mContext;
	private TemplateDAO mTemplateDao;
	/**
	 * Resources are fetched once in the constructor and reused for strings, colors, arrays and
	 * identifier lookups by the row binder and the listener.
	 */
	private Resources res;
	PackageManager pm;

	public ListTemplatesAdapter(Context context, List<Template> mItems,
			TemplateDAO templateDao) {
		this.setItems(mItems);
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mTemplateDao = templateDao;

		this.res = this.mContext.getResources();

		pm = mContext.getPackageManager();
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the list view never calls getView for it.
		return (getItems() != null && !getItems().isEmpty()) ? getItems()
				.size() : 0;
	}

	@Override
	public Template getItem(int position) {
		// Returns null only when the list is null or empty; an out-of-range position on a
		// non-empty list still throws from List.get.
		return (getItems() != null && !getItems().isEmpty()) ? getItems().get(
				position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to the position as the id when there are no items.
		return getItems() != null && !getItems().isEmpty() ? getItems().get(
				position).getId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ViewHolder holder;

			// A freshly inflated row gets a holder stored in its tag. Recycled rows take the
			// holder from the tag and skip the findViewById lookups.
			if (convertView == null) {
				convertView = this.mInflater.inflate(
						R.layout.list_item_template, parent, false);

				holder = new ViewHolder();
				
				holder.tName = convertView.findViewById(R.id.tName);
				holder.tDescription = convertView
						.findViewById(R.id.tDescription);
				holder.tTitle = convertView.findViewById(R.id.tTitle);
				holder.tText = convertView.findViewById(R.id.tText);
				holder.tSubText = convertView
						.findViewById(R.id.tSubText);

				holder.tTickerText = convertView
						.findViewById(R.id.tTickerText);

				holder.iIcon = convertView
						.findViewById(R.id.iIcon);

				holder.tScheduling = convertView
						.findViewById(R.id.tScheduling);

				holder.tInterval = convertView
						.findViewById(R.id.tInterval);

				holder.lInterval = convertView.findViewById(R.id.lInterval);

				holder.bScheduling = convertView
						.findViewById(R.id.bScheduling);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null item leaves a recycled row showing its previous content.
			Template item = this.getItem(position);
			if (item != null) {

				CharSequence applicationName = item
						.getNotificationPackageName();

				// Use the installed application's label when available, else the package name
				ApplicationInfo ai = null;
				// getApplicationInfo throws when the package is not installed. The exception is
				// swallowed, so the row keeps the raw package name, and the null ai later selects
				// the placeholder icon.
				try {
					ai = pm.getApplicationInfo(item.getNotificationPackageName(), 0);
					applicationName = pm.getApplicationLabel(ai);
				} catch (final Exception e) { /* Do nothing */ }

				holder.tName.setText(applicationName);
				holder.tName
						.setVisibility((Globals.isValidValue(applicationName)) ? View.VISIBLE
								: View.GONE);

				holder.tDescription.setText(item.getDescription());
				holder.tDescription
						.setVisibility((Globals.isValidValue(item
								.getDescription())) ? View.VISIBLE : View.GONE);

				holder.tTitle.setText(item.getNotificationTitle());
				holder.tTitle
						.setVisibility((Globals.isValidValue(item
								.getNotificationTitle())) ? View.VISIBLE
								: View.GONE);

				holder.tText.setText(item.getNotificationText());
				holder.tText
						.setVisibility((Globals.isValidValue(item
								.getNotificationText())) ? View.VISIBLE
								: View.GONE);
				holder.tSubText.setText(item.getNotificationSubText());
				holder.tSubText
						.setVisibility((Globals.isValidValue(item
								.getNotificationSubText())) ? View.VISIBLE
								: View.GONE);

				holder.tTickerText.setText(item.getNotificationTickerText());
				holder.tTickerText.setVisibility((Globals.isValidValue(item
						.getNotificationTickerText())) ? View.VISIBLE
						: View.GONE);

				// Reloads the stored record on each bind because the scheduling listener writes
				// the new status and start date only to the DAO, not to this list's Template
				// objects. A null result here would throw and be caught by the outer catch,
				// leaving the row partly bound.
				Template storedTemplate = mTemplateDao.getTemplate(item.getId());
				item.setSchedulingDateStart(storedTemplate.getSchedulingDateStart());
				item.setSchedulingStatus(storedTemplate.getSchedulingStatus());

				String schedulingDate = DateHelper.getDateTime(
						item.getSchedulingDateStart(), DateFormat.MEDIUM,
						DateFormat.SHORT);

				holder.tScheduling.setText(schedulingDate);
				holder.tScheduling.setTextColor(getTextColor(
						item.getSchedulingStatus(), mContext));
				holder.tScheduling
						.setVisibility((Globals
								.isValidValue(schedulingDate)) ? View.VISIBLE
								: View.GONE);

				// The interval block appears only for repeating schedules (repeat == 1).
				holder.lInterval
						.setVisibility((item.getSchedulingRepeat() == 1) ? View.VISIBLE
								: View.GONE);

				if (item.getSchedulingRepeat() == 1) {
					// The multiplier is mapped to a spinner index, which picks the unit label. For
					// example, interval 5 with the label at that index gives "5 " followed by that
					// label.
					String updateInterval = this.res
							.getStringArray(R.array.intervals_array)[AddTemplateActivity
							.getSpinnerSelectionByIntervalMultiplier(item
									.getSchedulingIntervalMultiplier())];

					String interval = String.valueOf(item
							.getSchedulingInterval()) + " " + updateInterval;
					holder.tInterval.setText(interval);
					holder.tInterval.setTextColor(getTextColor(
							item.getSchedulingStatus(), mContext));
				}

				holder.bScheduling.setBackgroundResource(getBackgroundResource(
						item.getSchedulingStatus(), mContext));
				// Each bind attaches a new listener holding the current item and position, which
				// replaces any listener left on a recycled row.
				holder.bScheduling
						.setOnClickListener(new ChangeSchedulingStatusListener(
								item, position));
				holder.bScheduling.setImageResource(getImageResource(
						item.getSchedulingRepeat(), mContext));
				// Keeps the button from taking focus, so clicks on the rest of the row still reach
				// the list.
				holder.bScheduling.setFocusable(false);
				
				// ai is null only when the label lookup above failed.
				if (ai == null) {
					holder.iIcon.setImageResource(this.res
							.getIdentifier(
									"ic_block_black_48dp",
									"mipmap",
									this.mContext.getPackageName()));
				} else {
					try {
						holder.iIcon
								.setImageDrawable(pm
										.getApplicationIcon(ai.packageName));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any binding failure is logged, and the row is returned as far as it was bound.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tName;
		TextView tDescription;
		TextView tTitle;
		TextView tText;
		TextView tSubText;
		TextView tTickerText;
		TextView tScheduling;
		TextView tInterval;
		ImageView iIcon;
		ImageButton bScheduling;
		View lInterval;
	}

	/* Change Scheduling Status Listener */
	private final class ChangeSchedulingStatusListener implements
			View.OnClickListener {
		/**
		 * This is the Template bound when the listener was created; its fields are read as they
		 * were at that bind.
		 */
		private final Template template;
		private final int position;

		private ChangeSchedulingStatusListener(Template template, int position) {
			this.template = template;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bScheduling) {
				// A stored status of 1 becomes 0; any other value becomes 1.
				int status = (template.getSchedulingStatus() == 1) ? 0 : 1;
				long dateStart = template.getSchedulingDateStart();

				// Turning scheduling on first checks the stored start date against the current
				// date.
				if (status == 1) {
					boolean isValidDate = DateHelper.isValidSchedulingDateStart(
							DateHelper.getCurrentDate(),
							template.getSchedulingDateStart());

					if (!isValidDate) {

						// A one-shot schedule with a rejected start date shows a toast and returns
						// before any alarm, DAO write or broadcast.
						if (template.getSchedulingRepeat() == 0) {
							Globals.showToastMessage(
									res.getString(R.string.invalid_date),
									mContext);
							return;
						} else {

							// A repeating schedule with a rejected start date moves to a date
							// computed from now, the old start and the interval. That date is
							// persisted so the next bind shows it, and it is passed to setAlarm
							// below.
							dateStart = AlarmReceiver.getFutureDate(
									DateHelper.getCurrentDate(),
									template.getSchedulingDateStart(),
									template.getSchedulingInterval(),
									template.getSchedulingIntervalMultiplier());
							mTemplateDao.updateTemplate(dateStart,
									template.getId(), "scheduling_date_start");
						}
					}
				}
				
				// Scheduling switch is ON
				if (status == 1) {
				
					// Creating new Tasks
					AlarmReceiver.setAlarm(mContext, dateStart,
							template.getSchedulingDateEnd(),
							template.getSchedulingInterval(),
							template.getSchedulingIntervalMultiplier(),
							template.getSchedulingConfirmTask(),
							template.getSchedulingRepeat(),
							template.getSchedulingId(), template.getId());
				}
				// Scheduling switch is OFF
				else {
	
					// Removing Tasks
					AlarmReceiver.cancelAlarms(mContext,
							template.getSchedulingId());
				}

				// Update Scheduling status
				mTemplateDao.updateTemplate(status, template.getId(), "scheduling_status");

				// The toast text follows the new status: scheduling_on for 1, scheduling_off for
				// 0.
				Globals.showToastMessage(
						(status == 1) ? res
								.getString(R.string.scheduling_on) : res
								.getString(R.string.scheduling_off),
						mContext);


				// The broadcast carries the new status and the row position; the position is the
				// one captured when the row was last bound.
				Intent intent = new Intent();
				intent.setAction("com.belrorio.notificationgenerator.SERVICE_STATUS_CHANGED");
				intent.putExtra("STATUS", status);
				intent.putExtra("POSITION", position);

				mContext.sendBroadcast(intent);
			}
		}
	}

	public List<Template> getItems() {
		return mItems;
	}

	public void setItems(List<Template> mItems) {
		this.mItems = mItems;
	}

	/**
	 * Status 0 picks the black circle and any other status the pink circle. getIdentifier returns
	 * 0 when the name is not found, and the catch also returns 0.
	 */
	public int getBackgroundResource(int status, Context context) {
		try {
			String theResource = (status == 0) ? "black_circle_drawable"
					: "pink_500_circle_drawable";
			return this.res.getIdentifier(theResource, "drawable",
					context.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Repeat type 1 picks the repeat icon and every other value the clock icon, both looked up by
	 * name in mipmap.
	 */
	public int getImageResource(int typeRepeat, Context context) {
		try {

			String theResource = (typeRepeat == 1) ? "ic_repeat_white_18dp"
					: "ic_access_time_white_18dp";
			return this.res.getIdentifier(theResource, "mipmap",
					context.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Status 0 gives blue grey and any other status pink. On an exception it returns 0, which as a
	 * color int is fully transparent.
	 */
	public int getTextColor(int status, Context context) {
		try {

			return (status == 0) ? this.res
					.getColor(R.color.blue_grey_400) : this.res
					.getColor(R.color.pink_500);

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}

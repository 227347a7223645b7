/*
 * Turns an AppointBean into seven days of appointment rows and edits a list of pending slot
 * changes. buildAppointments makes one Appointment per day from the bean's current time, with a
 * header from buildMenu and a slot list from buildTimeList. The slot list's row layout must match
 * the AppointTimeAdapter's title positions. Each slot's status comes from comparing it with the
 * reserved list, the has-set list and the current time plus the buffer. updateTimeEntities is
 * called separately when a slot is tapped.
 */
package com.pribelio.doctor.utils;

import com.pribelio.doctor.adapter.AppointTimeAdapter;
import com.pribelio.doctor.bean.AppointMenu;
import com.pribelio.doctor.bean.AppointTime;
import com.pribelio.doctor.bean.Appointment;
import com.pribelio.doctor.bean.TimeEntity;
import com.pribelio.doctor.protocol.bean.AppointBean;

import java.util.ArrayList;
import java.util.List;

public class AppointmentBuilder {

	/**
	 * Builds the header for day start plus index. Only day 0 starts chosen, and appoint is true
	 * when any has-set or reserved entry starts on that date. For example, if the start falls on
	 * weekday index 5 and index is 3, (3+5)%7 gives 1.
	 */
	private static AppointMenu buildMenu(int index, AppointBean bean) {

		long start = bean.getCurrentTime();
		int begin = DateUtils.getWeekdayIndex(start);
		AppointMenu menu = new AppointMenu();
		menu.setDate(DateUtils.formatTimestampPlusDays(start, index, "MM月dd日"));
		menu.setFormatDate(DateUtils.formatTimestampPlusDays(start, index, "yyyy-MM-dd"));
		int weekday = (index + begin) % 7;
		menu.setWeek(DateUtils.WEEK_NAMES[weekday]);
		if (0 == index) {
			menu.setChoose(true);
		} else {
			menu.setChoose(false);
		}
		if (containsDate(menu.getFormatDate(), bean.getHasSetList()) || containsDate(menu.getFormatDate(), bean.getReservedList())) {
			menu.setAppoint(true);
		} else {
			menu.setAppoint(false);
		}
		return menu;
	}
	
	private static Appointment buildAppointment(int index, AppointBean bean,
			List<String> times, AppointTimeAdapter adapter) {
		Appointment result = new Appointment();
		AppointMenu menu = buildMenu(index, bean);
		result.setAppointMenu(menu);
		result.setTimeList(buildTimeList(menu.getFormatDate(), bean, times, adapter));
		return result;
	}

	/**
	 * A new entry runs from the slot start to 1800000 ms, or 30 minutes, later, with server type
	 * 1.
	 */
	private static TimeEntity buildTimeEntity(Long timeStamp) {
		TimeEntity result = new TimeEntity();

		String start = DateUtils.formatTimestamp(timeStamp, "yyyy-MM-dd HH:mm:ss");
		String end = DateUtils.formatTimestamp(timeStamp + 1800000L,
				"yyyy-MM-dd HH:mm:ss");
		result.setStartTime(start);
		result.setEndTime(end);
		result.setServerType(1);
		return result;
	}
	
	/**
	 * Keeps the first 10 characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss string; shorter
	 * input throws.
	 */
	private static String toDateOnly(String dateTime) {
		return dateTime.substring(0, 10);
	}

	public static List<Appointment> buildAppointments(AppointBean appointBean, AppointTimeAdapter adapter) {
		List<Appointment> result = new ArrayList<Appointment>();
		List<String> times = DateUtils.buildTimeSlots(8, 22, 30);
		for (int i = 0; i < 7; i++) {
			result.add(buildAppointment(i, appointBean, times, adapter));
		}
		return result;
	}

	/**
	 * Status per slot, for slots before current time plus buffer seconds: 3 if the slot overlaps a
	 * reserved entry, else -1. For later slots: 2 if it overlaps a reserved entry, 1 if a has-set
	 * entry starts exactly then, else 0. The adapter must report exactly three title positions in
	 * 0..length+2, or the slot index runs past the end of times.
	 */
	private static List<AppointTime> buildTimeList(String date, AppointBean bean, List<String> times, AppointTimeAdapter adapter) {
		List<AppointTime> result = new ArrayList<AppointTime>();
		int length = times.size();
		// title rows take list positions, so the slot index lags behind by the titles seen so far
		int temp = 0 + 3;
		// Produces times.size()+3 rows; the adapter's three title positions fill the extra rows
		// and leave the slot data empty.
		for (int i = 0; i < length + 3; i++) {
			AppointTime time = new AppointTime();
			boolean isTitlePosition = adapter.isTitlePosition(i);
			if (isTitlePosition) {
				temp++;
			} else {
				// For example, if position 0 is a title, then at i = 1 temp is 4 and the slot
				// index is 1 - 4 + 3 = 0.
				long timeMills = DateUtils.parseToMillis(date + " " + times.get(i - temp + 3) + ":00", "yyyy-MM-dd HH:mm:ss");
				boolean canSetTime = isTimeBlocked(bean.getReservedList(), timeMills);
				if (timeMills < (bean.getCurrentTime() + (bean.getBufferTime() * 1000L))) {
					if (canSetTime) {
						time.setStatus(3);
					} else {
						time.setStatus(-1);
					}
				} else if (canSetTime) {
					time.setStatus(2);
				} else if (containsTime(bean.getHasSetList(), timeMills)) {
					time.setStatus(1);
				} else {
					time.setStatus(0);
				}
				time.setTime(times.get(i - temp + 3));
				time.setTimeMills(timeMills);
			}
			result.add(time);
		}
		return result;
	}
	
	/**
	 * Toggles the tapped slot in the pending list. If an entry with the same start string is
	 * already there, it is removed and isAdd is ignored. Otherwise the matching entry from
	 * allTimeList, or a new 30-minute entry, gets operation 1 for add or 2 otherwise and is
	 * appended. A reused entry is the same object as in allTimeList, so its operation changes
	 * there too.
	 */
	public static void updateTimeEntities(List<TimeEntity> result, boolean isAdd, AppointTime clickTime, List<TimeEntity> allTimeList) {

		int len = result.size();
		TimeEntity timeEntity = null;
		String timeString = DateUtils.formatTimestamp(clickTime.getTimeMills(), "yyyy-MM-dd HH:mm:ss");
		boolean flag = false;

		for (int i = 0; i < len; i++) {
			if (timeString.equals(result.get(i).getStartTime())) {
				flag = true;
				timeEntity = result.get(i);
				result.remove(i);
				break;
			}
		}

		if (flag) {
			return;
		}
		int length = allTimeList == null ? 0 : allTimeList.size();
		flag = false;
		for (int i = 0; i < length; i++) {
			if (timeString.equals(allTimeList.get(i).getStartTime())) {
				flag = true;
				timeEntity = allTimeList.get(i);
				break;
			}
		}
		if (!flag) {
			timeEntity = buildTimeEntity(clickTime.getTimeMills());
		}
		if (isAdd) {
			timeEntity.setOperation(1);
		} else {
			timeEntity.setOperation(2);
		}

		result.add(timeEntity);
	}
	
	private static boolean containsDate(String date, List<TimeEntity> hasSetList) {
		if (null != hasSetList) {
			int length = hasSetList.size();
			for (int i = 0; i < length; i++) {
				String d = hasSetList.get(i).getStartTime();
				d = toDateOnly(d);
				if (d.equals(date)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean containsTime(List<TimeEntity> hasSetList, long testTimeStamp) {
		// A null list counts as empty, as in containsDate.
		if (null == hasSetList) {
			return false;
		}
		int hasSetListLength = hasSetList.size();
		boolean flag = false;
		for (int i = 0; i < hasSetListLength; i++) {
			long time = DateUtils.parseToMillis(hasSetList.get(i).getStartTime(), "yyyy-MM-dd HH:mm:ss");
			if (time == testTimeStamp) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * Tests whether the slot [t, t+30 min) overlaps each [start, end). A 10:00 slot against
	 * 10:15-10:45 gives 10:30 > 10:15 and 10:00 < 10:45, so true. Against 10:30-11:00, 10:30 >
	 * 10:30 fails, so false.
	 */
	private static boolean isTimeBlocked(List<TimeEntity> setTimeList, long timeStamp) {

		boolean result = false;
		if (setTimeList != null && setTimeList.size() > 0) {

			for (int i = 0; i < setTimeList.size(); i++) {
					TimeEntity t = setTimeList.get(i);
					long startTime = DateUtils.parseToMillis(t.getStartTime(), "yyyy-MM-dd HH:mm:ss");
					long endTime = DateUtils.parseToMillis(t.getEndTime(), "yyyy-MM-dd HH:mm:ss");
					long endTimeStamp = timeStamp + 1800000L;
					if (endTimeStamp > startTime && timeStamp < endTime) {
						result = true;
						break;
					}
			}
		}
		return result;
	}
}

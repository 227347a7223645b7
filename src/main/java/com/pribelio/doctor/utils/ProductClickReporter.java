/*
 * Reports product button clicks to MobclickAgent with labels of the form productId.viewName, and
 * can also send a UV event at most once a day per label. On creation it maps every R.id integer to
 * its field name by reflection, so a click can be reported by view id. Reporting by id always
 * moves to the worker handler to look up the name; the other paths post to the worker only when
 * called on the main thread. The once-a-day path keeps the last report time in PrefsHelper under
 * UV_ plus the label.
 */
package com.pribelio.doctor.utils;

import android.util.SparseArray;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class ProductClickReporter {
	private SparseArray<String> idNames = new SparseArray<String>();
	private SparseArray<String> idNamesDup = new SparseArray<String>();

	private static ProductClickReporter sInstance;

	private ProductClickReporter() {
		// The reflection scan runs once, inside the first getInstance call, so that call pays the
		// cost of reading all R.id fields.
		loadViewIds();
	}

	public static ProductClickReporter getInstance() {
		if (sInstance == null) {
			sInstance = new ProductClickReporter();
		}
		return sInstance;
	}

	public static String getViewIdName(int viewId) {
		String viewName = getInstance().idNames.get(viewId);
		if (viewName == null) {
			// An id found in neither map returns null, which then appears as "null" in the click
			// label.
			viewName = getInstance().idNamesDup.get(viewId);
		}

		return viewName;
	}

	private void reportUv(String label) {
		LogUtil.verbose(ProductClickReporter.class.getSimpleName(), "event:" + "report_uv" + "." + label);
		MobclickAgent.onEvent(
				BasePribeLioApp.getInstance(), "report_uv", label);
	}

	private void reportUvOnce(final String eventId,final String label, final boolean onceDay,
			final long lastApearTime) {
		// The plain event is sent on every call. Only the UV event below depends on onceDay and
		// the time elapsed.
		reportEvent(eventId, label);
		if (onceDay) {
			// 距上次上报超过一天（毫秒）
			if (System.currentTimeMillis() - lastApearTime > 86400000L) {
				reportUv(label);
				// Storing the current time restarts the 24-hour window for this label. A second
				// call 23 hours later sends only the plain event; one 25 hours later sends the UV
				// event again.
				PrefsHelper.putLong(BasePribeLioApp.getInstance(), "UV_" + label,
						System.currentTimeMillis());
			}
		}
	}

	private void loadViewIds() {
		try {
			Field[] fields = R.id.class.getFields();
			for (Field field : fields) {
				try {
					// R.id fields are static, so getInt ignores its object argument. A field that
					// fails is logged and skipped.
					idNames.put(field.getInt(R.id.class), field.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			fields = R.id.class.getFields();
			for (Field field : fields) {
				try {
					idNamesDup.put(field.getInt(R.id.class), field.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportEvent(final String eventId,final String label) {
		LogUtil.verbose(ProductClickReporter.class.getSimpleName(), "event:" + eventId + "." + label);
		MobclickAgent.onEvent(
				BasePribeLioApp.getInstance(), eventId, label);
	}

	public void reportProductClick(final String productId, final int viewId) {
		reportClickById("product_btn_click", productId, viewId);
	}
	
	public void reportProductClick(final String productId, final String buttonId) {
		reportClick("product_btn_click", productId, buttonId);
	}

	public void reportClickById(final String eventId,final String label, final int viewId) {
		HandlerDispatcher.postOnWorker(new Runnable() {
			@Override
			public void run() {
				// This runs on the worker thread, so reportClick takes its direct branch instead
				// of posting again.
				String viewName = getViewIdName(viewId);
				reportClick(eventId, label, viewName);
			}
		});
	}

	public void reportClick(final String eventId, final String productId,
			final String viewName) {
		final String label = productId + "." + viewName;
		if (AppUtils.isMainThread()) {
			HandlerDispatcher.postOnWorker(new Runnable() {
				@Override
				public void run() {
					reportEvent(eventId, label);
				}
			});
		} else {
			reportEvent(eventId, label);
		}

	}
	
	public void reportClickOnce(final String eventId,
			final String productId,
			final String viewName, final boolean dayStep) {
		final String label = productId + "." + viewName;
		// The last report time is read on the calling thread before posting; the comparison itself
		// happens in reportUvOnce.
		final long lastApearTime = PrefsHelper.getLong(
				BasePribeLioApp.getInstance(), "UV_" + label);
		if (AppUtils.isMainThread()) {
			HandlerDispatcher.postOnWorker(new Runnable() {
				@Override
				public void run() {
					reportUvOnce(eventId, label, dayStep, lastApearTime);
				}
			});
		} else {
			reportUvOnce(eventId, label, dayStep, lastApearTime);
		}
	}

	public void reportProductClickOnce(final String productId,
			final String viewName, final boolean dayStep) {
		reportClickOnce("product_btn_click", productId, viewName, dayStep);
	}

}

/*
 * Shows every image on external storage in a grid, newest first, and lets the user pick some. The
 * image list is loaded on a worker thread and handed to the UI thread. Taps go through toggle,
 * which updates the selected paths, the commit button and the grid's dim overlays. In single mode
 * the first pick ends the activity; otherwise the commit button returns the selected paths in the
 * order they were picked.
 */
package com.pribelio.doctor.view.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pribelio.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择多张图片。参数：show_camera（是否显示拍照，本页不提供拍照）、max_select_count（最多选几张，默认 9）、
 * select_count_mode（0 单选，1 多选）；结果 select_result 为所选图片路径的列表
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";

	private final List<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;
	private boolean multiMode;
	private Button commitButton;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);
		// Missing extras mean up to 9 images in multi mode, and any mode value other than 1 means
		// single mode.
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		multiMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, 1) == 1;

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		commitButton = (Button) findViewById(R.id.commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});

		GridView grid = (GridView) findViewById(R.id.grid);
		adapter = new ImageAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position));
			}
		});
		// Runs before any image loads, so the button starts disabled and shows no count.
		updateCommitButton();
		loadImages();
	}

	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> found = new ArrayList<String>();
				// Only rows with a non-zero size are read. The DATA column gives the file path,
				// and paths whose files no longer exist are left out.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path != null && new File(path).exists()) {
							found.add(path);
						}
					}
					cursor.close();
				}
				// images is only changed on the UI thread, where the adapter reads it, and it is
				// replaced whole before the grid is notified.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						images.clear();
						images.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void toggle(String path) {
		// Removing first means that tapping a selected image unselects it in either mode.
		if (selected.remove(path)) {
			updateCommitButton();
			adapter.notifyDataSetChanged();
			return;
		}
		if (!multiMode) {
			selected.add(path);
			finishWithResult();
			return;
		}
		// Example: with maxCount 9 and nine images already picked, a tenth tap only shows the
		// toast.
		if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		selected.add(path);
		updateCommitButton();
		adapter.notifyDataSetChanged();
	}

	private void updateCommitButton() {
		commitButton.setEnabled(!selected.isEmpty());
		// With three of nine picked, the label reads 完成(3/9).
		commitButton.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		private final Context context;
		private final int size;

		ImageAdapter(Context context) {
			this.context = context;
			// Each cell is a square one third of the screen width.
			size = context.getResources().getDisplayMetrics().widthPixels / 3;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused cell is assumed to come from this method, with the image at child 0 and the
			// selection mask at child 1.
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(context);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				View mask = new View(context);
				mask.setBackgroundColor(0x88000000);
				cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			String path = images.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			Glide.with(context).load(new File(path)).centerCrop().into(image);
			// The dark mask marks a selected image.
			cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			return cell;
		}
	}
}

/*
 * Shows a department picker list that mixes title rows and content rows. getItemViewType sorts
 * each item into title or content, so a recycled view always comes from the same layout that
 * createItemView inflated for it. Title rows show a colored dot whose color depends on a special
 * id. Content rows are greyed when isEnabled rejects them, and isEnabled rejects the doctor's own
 * department and the empty placeholder id.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.DepartmentCommon;

import java.util.List;

/**
 * 科室选择
 */
public class SelectDepartmentAdapter extends BaseListAdapter<DepartmentCommon> {

    private Resources res;

    public SelectDepartmentAdapter(Context context, List<DepartmentCommon> items) {
        super(context, items);
        res = context.getResources();
    }

    /**
     * Chooses the layout from the item alone; the view type split keeps ListView from handing a
     * title view to a content row.
     */
    private View createItemView(DepartmentCommon department) {

        if (department.isTitle()) {
            return inflater.inflate(R.layout.item_department_title, null);
        } else {
            return inflater.inflate(R.layout.item_department_content, null);
        }
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        DepartmentCommon department = getItem(index);

        if (convertView == null) {
            convertView = createItemView(department);
        }

        ImageView pointImage = (ImageView) ViewHolderUtils.getView(convertView, R.id.department_title_point_bg);
        TextView titleText = (TextView) ViewHolderUtils.getView(convertView, R.id.department_title_text);
        View rightLine = ViewHolderUtils.getView(convertView, R.id.department_content_right_line);
        TextView contentText = (TextView) ViewHolderUtils.getView(convertView, R.id.department_content_text);

        String depName = department.getDepartmentName();
        String depId = department.getDepartmentId();

        if (department.isTitle()) {
            titleText.setText(depName);

            // The special title id changes only the dot color, light blue instead of purple.
            if (depId.equals("BABY_DEPARTMENT_TITLE_ID")) {
                pointImage.setImageResource(R.drawable.shape_circular_light_blue);
            } else {
                pointImage.setImageResource(R.drawable.shape_circular_purple);
            }

            // A title with no name keeps its row but hides the dot.
            if (TextUtils.isEmpty(depName)) {
                pointImage.setVisibility(View.GONE);
            } else {
                pointImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Content rows reuse isEnabled for their color, so a department that the list refuses
            // to select is also drawn grey.
            if (isEnabled(index)) {
                contentText.setTextColor(res.getColor(R.color.eh_dark));
            }
            else {
                contentText.setTextColor(res.getColor(R.color.eh_grey));
            }
            contentText.setText(depName);

            // Odd indexes hide the right divider and even ones show it, e.g. index 3 has none and
            // index 4 has one.
            if (index % 2 == 1) {
                rightLine.setVisibility(View.GONE);
            } else {
                rightLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // view types 1 (title) and 2 (content) must both be below this count
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        DepartmentCommon department = getItem(position);
        return department.isTitle() ? 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        String depId = getItem(position).getDepartmentId();
        // The doctor's department id is turned into a string so it can be compared with the item's
        // string id.
        String selfDepId = String.valueOf(DoctorApplication.getInstance2().getDoctorInfo().getDepId());
        return !depId.equals(selfDepId) && !depId.equals("DEPARTMENT_EMPTY_ITEM_ID");
    }
}

/*
 * Fills a FlowLayout with label views for tags parsed from JSON, keeping the total width within
 * maxWidth. A tag is skipped when validTagNames has no non-empty name for its id. Each label is
 * added first and then measured, and its width plus TAG_SPACING is added to a running sum. The
 * first label that does not fit is turned into an ellipsis, and filling stops there.
 */
package com.pribelio.doctor.utils;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.LabelView;

import java.util.ArrayList;
import java.util.List;

public class TagFlowFiller {
    public static final int TAG_SPACING = DensityUtils.dpToPx(5.0F);

    private static int measureWidth(View v) {
        // UNSPECIFIED specs let the label report its natural width, whatever the parent's size.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredWidth();
    }

    public static void fillTags(Context context,FlowLayout flFlowLayout, String doctorTagsJson, int maxWidth, SparseArray<String> validTagNames) {
        TagGroupingBean tagGroupingBean = JsonUtils.fromJson(doctorTagsJson, TagGroupingBean.class);
        List<TagGrouping> tagGroupings = new ArrayList<>();
        if (tagGroupingBean != null) {
            tagGroupings = tagGroupingBean.getTagGroupingList();
        }
        // Old labels are cleared even when the JSON parses to nothing, so a null bean leaves the
        // layout empty.
        flFlowLayout.removeAllViews();
        int widthSum = 0;
        for (int i = 0; i < tagGroupings.size(); i++) {
            TagGrouping tagGrouping = tagGroupings.get(i);
            int tagId = tagGrouping.getTagId();
            if (TextUtils.isEmpty(validTagNames.get(tagId))) {
                continue;
            }
            LabelView labelView = LabelView.create(context, tagGrouping.getTagValue(), tagGrouping.getTagId());
            flFlowLayout.addView(labelView);
            int measureWidth = measureWidth(labelView) + TAG_SPACING;
            if (measureWidth + widthSum <= maxWidth) {
                widthSum += measureWidth;
            } else {
                // 放不下时改为省略号标签，仍放不下则移除前一个标签
                labelView.setText("…");
                boolean fullLable = measureWidth(labelView) + TAG_SPACING + widthSum > maxWidth;
                // Example with maxWidth 100 and two tags of 45 each, spacing included: a third tag
                // does not fit past 90. If the ellipsis plus spacing comes to 15, the sum of 105
                // still exceeds 100, so the second tag is removed and the first tag and the
                // ellipsis remain.
                if (fullLable && flFlowLayout.getChildCount() > 1) {
                    // The previous tag is the view just before the ellipsis label.
                    flFlowLayout.removeViewAt(flFlowLayout.getChildCount() - 2);
                }
                break;
            }
        }
    }

}

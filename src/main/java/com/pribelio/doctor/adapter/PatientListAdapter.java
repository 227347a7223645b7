/*
 * Binds a sectioned patient list where each row is a letter header or a patient entry. Headers are
 * pinned by the pinned-section list and found through the first character of each item's sort
 * letters. Patient rows show an avatar, name, VIP and scan markers, age with a gender icon, and
 * tag chips named from a tag-id map. In select mode or offline, tapping toggles a check, capped at
 * 20 and refused for patients with five or more valid tags; otherwise it opens the patient. A
 * selected tag dims and disables rows already carrying it.
 */
package com.pribelio.doctor.adapter;

import com.pribelio.common.util.DensityUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.EventReporter;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.NetworkUtils;
import com.pribelio.doctor.utils.TagFlowFiller;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.PatientAvatarView;
import com.pribelio.doctor.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class PatientListAdapter extends BaseListAdapter<FocusPatient> implements SectionIndexer, PinnedSectionListView.PinnedSectionListener {
    /**
     * Number of rows checked through taps. Only the click handler changes it, and no method of
     * this class resets it.
     */
    private int selectedCount;
    /**
     * Width available for a row's tag chips: the screen width minus 90 dp, passed to the tag
     * filler.
     */
    private int itemContentWidth;
    private boolean isSelectMode;
    private Resources resources;
    /**
     * Tag being applied. Rows whose valid tags already include it are dimmed and disabled.
     */
    private TagGrouping selectedTag;
    /**
     * Maps tag id to tag name. A tag id with no non-empty name is dropped from every row's valid
     * tags.
     */
    private SparseArray<String> tagNames;
    private PatientCheckListener listener;

    public interface PatientCheckListener {
        void onItemChecked(FocusPatient item);
    }

    public PatientListAdapter(Context context, List<FocusPatient> list) {
        super(context, list);
        resources = context.getResources();
        itemContentWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(90.0F);
        // Loaded once at construction for the current user. setTagNames replaces it later.
        tagNames = TagGroupingDao.mapTagValues(context, BasePribeLioApp.getInstance().getUserId());
    }

    /**
     * 移出被删掉的标签
     */
    private List<TagGrouping> filterTagGroupings(String tagGroupingStr, SparseArray<String> allTagGroupings) {
        List<TagGrouping> list = new ArrayList<>();
        List<TagGrouping> temp = new ArrayList<>();
        // When parsing yields null, temp stays empty and the method returns an empty list.
        TagGroupingBean bean = JsonUtils.fromJson(tagGroupingStr, TagGroupingBean.class);
        if (bean != null) {
            temp = bean.getTagGroupingList();
        }
        for (int i = 0; i < temp.size(); i++) {
            // A grouping is kept only when its tag id maps to a non-empty name. For example, with
            // names for ids 3 and 7, groupings with ids 3, 5 and 7 reduce to 3 and 7.
            if (!TextUtils.isEmpty(allTagGroupings.get(temp.get(i).getTagId()))) {
                list.add(temp.get(i));
            }
        }
        return list;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final FocusPatient item = getItem(position);
        // View type 0 is a patient row and 1 is a letter header. Any other type binds nothing and
        // returns convertView as given.
        switch (getItemViewType(position)) {
            case 0:
                ItemViewHolder itemViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_patient, parent, false);
                    itemViewHolder = new ItemViewHolder(convertView);
                    convertView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (ItemViewHolder) convertView.getTag();
                }

                itemViewHolder.avatarView.setPatientInfo(item.getPatientHeadUrl(), item.getPatientType());
                if (item.getIsScanUser() == 1) {
                    itemViewHolder.scanTipView.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.scanTipView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getRemarkName())) {
                    itemViewHolder.nameText.setText(item.getRemarkName());
                } else {
                    itemViewHolder.nameText.setText(item.getPatientName());
                }
                if (item.getIsVip() == 1) {
                    itemViewHolder.vipFlag.setVisibility(View.VISIBLE);
                    itemViewHolder.nameText.setTextColor(resources.getColor(R.color.eh_red));
                } else {
                    itemViewHolder.vipFlag.setVisibility(View.GONE);
                    itemViewHolder.nameText.setTextColor(resources.getColor(R.color.eh_gray));
                }
                itemViewHolder.ageText.setText(item.getPatientAge());
                // Any sex value other than "男" gets the girl icon.
                int id = item.getPatientSex().equals("男") ? R.mipmap.icon_boy : R.mipmap.icon_girl;
                TextViewDrawableUtils.setCompoundDrawableAt(context, itemViewHolder.ageText, id, 2);
                if (position != getCount() - 1) {
                    // The divider shows only when the next row's sort letters start with the same
                    // character, so it hides right before a new letter. "A…" followed by "A…"
                    // shows it, while "A…" followed by "B…" hides it. The match is case-sensitive,
                    // and the last row always shows the divider.
                    boolean show = item.getSortLetters().charAt(0) == getItem(position + 1).getSortLetters().charAt(0);
                    itemViewHolder.dividerLine.setVisibility(show ? View.VISIBLE : View.GONE);
                } else {
                    itemViewHolder.dividerLine.setVisibility(View.VISIBLE);
                }
                // Chips are drawn from the raw tag JSON with the name map. The filtered list below
                // drives layout, enabling and the click limit.
                TagFlowFiller.fillTags(context, itemViewHolder.tagLayout, item.getTagListStr(), itemContentWidth, tagNames);

                // 取合法的TagGrouping列表
                final List<TagGrouping> groupings = filterTagGroupings(item.getTagListStr(), tagNames);
                // 当没有标签时,绝对位置居中
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // removeRule exists only from API 17, hence the version check and the
                    // annotation. On older devices the name block keeps its XML rules.
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) itemViewHolder.nameLayout.getLayoutParams();
                    // With no valid tags the name block is centred vertically. Otherwise the rule
                    // is removed, so a recycled row that was centred returns to its default
                    // placement.
                    if (groupings.isEmpty()) {
                        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        itemViewHolder.nameLayout.setLayoutParams(params);
                    } else {
                        params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        itemViewHolder.nameLayout.setLayoutParams(params);
                    }
                }
                // checkbox
                if (isSelectMode) {
                    itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox mirrors the item's own checked flag, so checks survive row
                    // recycling.
                    itemViewHolder.checkBox.setChecked(item.isChecked());
                } else {
                    itemViewHolder.checkBox.setVisibility(View.GONE);
                }
                // disable
                if (selectedTag != null) {
                    // A row whose valid tags contain the selected tag, by TagGrouping.equals, is
                    // disabled along with its checkbox, and a disabled view does not deliver
                    // clicks. When selectedTag is null, the enabled state is not changed here.
                    convertView.setEnabled(!groupings.contains(selectedTag));
                    itemViewHolder.checkBox.setEnabled(groupings.contains(selectedTag) ? false : true);
                }
                // alpha
                if (selectedTag != null && groupings.contains(selectedTag)) {
                    // Rows carrying the selected tag draw at 70% opacity. Every other row is set
                    // back to full opacity, which matters for recycled rows.
                    convertView.setAlpha(0.70f);
                } else {
                    convertView.setAlpha(1.0f);
                }

                final ItemViewHolder finalItemViewHolder = itemViewHolder;
                // Captured at bind time, so the tag limit checked on click uses the valid-tag
                // count from that bind.
                final int size = groupings.size();
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling applies in select mode and also whenever the network is
                        // unavailable. Otherwise the tap navigates. With no listener set, a tap in
                        // toggle mode does nothing.
                        if (isSelectMode || !NetworkUtils.isNetworkAvailable()) {
                            if (listener != null) {
                                // Patients with five or more valid tags cannot be checked.
                                if (size >= 5) {
                                    ToastUtils.showShortToast(context, "用户标签已为上限，不可再添加");
                                } else {
                                    // With selectedCount at 20, tapping an unchecked row shows the
                                    // limit toast and returns with nothing changed. Tapping a
                                    // checked row unchecks it and drops the count to 19.
                                    if (finalItemViewHolder.checkBox.isChecked()) {
                                        selectedCount--;
                                    } else {
                                        if (selectedCount == 20) {
                                            ToastUtils.showShortToast(context, "最多可一次添加20人");
                                            return;
                                        }
                                        selectedCount++;
                                    }
                                    // The new state is the inverse of the checkbox. It is written
                                    // to the item first, copied back to the checkbox, and then
                                    // reported to the listener.
                                    item.setChecked(!finalItemViewHolder.checkBox.isChecked());
                                    finalItemViewHolder.checkBox.setChecked(item.isChecked());
                                    listener.onItemChecked(item);
                                }
                            }
                        } else {
                            // Opens the patient screen with type, id, name and client id, then
                            // logs a click event.
                            PatientActivity.launch(context, item.getPatientType(), item.getPatientId(),
                                    item.getPatientName(), item.getClientId());
                            EventReporter.getInstance()
                                    .reportDefaultEvent("PatientListAdapter", "PatientListItemClick");
                        }
                    }
                });

                break;
            case 1:
                TitleViewHolder titleViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_patient_title, parent, false);
                    titleViewHolder = new TitleViewHolder(convertView);
                    convertView.setTag(titleViewHolder);
                } else {
                    titleViewHolder = (TitleViewHolder) convertView.getTag();
                }
                // The header shows the first character of the sort letters without changing its
                // case.
                titleViewHolder.letterText.setText(item.getSortLetters().substring(0, 1));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 设置TagValue
     */
    public void setTagNames(SparseArray<String> tagNames) {
        // Does not refresh the rows, so the new names apply at the next bind.
        this.tagNames = tagNames;
    }

    /**
     * 设置接口回调
     */
    public void setOnItemCheckListener(PatientCheckListener listener) {
        this.listener = listener;
    }

    /**
     * 指定当前选定的标签
     */
    public void setSelectedTag(TagGrouping selectedTag) {
        // Does not redraw. Call notifyDataSetChanged so dimming and disabling follow the new tag.
        this.selectedTag = selectedTag;
    }

    /**
     * 切换选择模式
     */
    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Redraws so every patient row shows or hides its checkbox.
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (view type 1) stay pinned at the top while scrolling.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item carries its own row type, which must be 0 or 1 to fit getViewTypeCount.
        return datas.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;// 列表中Title和Patient两种类型
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top for the first row whose uppercased first sort character equals the
        // section code, returning -1 when none does. For example, section 66 ('B') matches the
        // first row starting with "b" or "B".
        for (int i = 0; i < getCount(); i++) {
            String sortStr = datas.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int pos) {
        String sortStr = datas.get(pos).getSortLetters();
        // The section is the character code of the uppercased first sort character, so "abc" gives
        // 65. This is the reverse of getPositionForSection.
        return sortStr.toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // The section array is empty; sections here are only character codes.
        return new Object[0];
    }

    /**
     * Child views of a patient row, found once at inflation and kept in the row's tag.
     */
    private class ItemViewHolder {
        private TextView ageText;
        private TextView nameText;
        private View dividerLine;
        private FlowLayout tagLayout;
        private CheckBox checkBox;
        private View scanTipView;
        private RelativeLayout nameLayout;
        private PatientAvatarView avatarView;
        private ImageView vipFlag;

        ItemViewHolder(View v) {
            avatarView = (PatientAvatarView) v.findViewById(R.id.img_patient_avatar);
            ageText = (TextView) v.findViewById(R.id.text_patient_age);
            nameText = (TextView) v.findViewById(R.id.text_patient_name);
            dividerLine = v.findViewById(R.id.divider_line);
            tagLayout = (FlowLayout) v.findViewById(R.id.tag_layout);
            checkBox = (CheckBox) v.findViewById(R.id.check_add_patient);
            scanTipView = v.findViewById(R.id.text_scan_tip);
            nameLayout = (RelativeLayout) v.findViewById(R.id.layout_patient_name);
            vipFlag = (ImageView) v.findViewById(R.id.vip_flag_img);
        }
    }

    private static class TitleViewHolder {
        private TextView letterText;

        TitleViewHolder(View v) {
            letterText = (TextView) v.findViewById(R.id.text_letter);
        }
    }

}

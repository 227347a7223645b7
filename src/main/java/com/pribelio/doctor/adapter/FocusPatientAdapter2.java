/*
 * Shows a doctor's patients through three delegates registered on BaseRecyclerAdapter, each
 * claiming rows by position, edit mode and the search flag. In view mode every row is a patient
 * row that opens PatientActivity. In edit mode position 0 becomes an add-patient row, and the
 * other rows show a delete button that reports to OnPatientActionListener. In search mode the
 * empty-state row takes position 0, or position 1 in edit mode. A tag-id-to-name map, loaded once
 * from TagGroupingDao, is used both to draw each patient's tags and to decide whether the name is
 * centred vertically.
 */
package com.pribelio.doctor.adapter;

import com.pribelio.doctor.utils.ClickUtil;
import com.pribelio.common.util.DensityUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.adapter.base.AdapterDelegate;
import com.pribelio.doctor.adapter.base.BaseRecyclerAdapter;
import com.pribelio.doctor.adapter.base.BaseViewHolder;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.db.TagGroupingDao;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.TagGrouping;
import com.pribelio.doctor.protocol.bean.TagGroupingBean;
import com.pribelio.doctor.utils.JsonUtils;
import com.pribelio.doctor.utils.ProductClickReporter;
import com.pribelio.doctor.utils.TagFlowFiller;
import com.pribelio.doctor.utils.TextViewDrawableUtils;
import com.pribelio.doctor.view.FlowLayout;
import com.pribelio.doctor.view.PatientAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者列表的adapter
 */
public class FocusPatientAdapter2 extends BaseRecyclerAdapter<FocusPatient>{

    /**
     * 普通模式（显示所有信息）
     */
    public static final int MODE_VIEW = 0;
    /**
     * 编辑模式（右半部分删除按钮）
     */
    public static final int MODE_EDIT = 1;
    private OnPatientActionListener listener;
    /**
     * 当前模式，MODE_VIEW或MODE_EDIT
     */
    private int mode = MODE_VIEW;

    /**
     * Changes only which delegates claim rows. Unlike setMode it does not notify the adapter, so
     * rows already bound keep their delegate until the adapter is notified.
     */
    public void setSearchMode(boolean isSearchMode) {
        this.searchMode = isSearchMode;
    }

    /**
     * 是否是搜索列表的模式
     */
    private boolean searchMode = false;

    /**
     * Width available to the tag FlowLayout, shared across rows and recomputed in
     * PatientDelegate.convert for the current mode. It is the screen width minus 90dp in view
     * mode, and minus 118dp in edit mode, where the delete button takes room.
     */
    private int itemWidth;
    /**
     * Read once when the adapter is created and used for the DAO lookups of tag names and scan
     * state.
     */
    private String doctorId = BasePribeLioApp.getInstance().getUserId();
    /**
     * Maps tag id to tag name. It is filled once in the constructor and not reloaded by this
     * class.
     */
    private SparseArray<String> tagNames;

    public FocusPatientAdapter2(Context context, List<FocusPatient> objects) {
        super(context, objects);
        tagNames = TagGroupingDao.mapTagValues(context,doctorId);
        // The isForViewType checks are written so that at most one delegate claims any position,
        // in every combination of mode and search flag.
        addItemViewDelegate(new PatientDelegate());
        addItemViewDelegate(new AddPatientDelegate());
        addItemViewDelegate(new EmptyStateDelegate());
    }

    public void setListener(OnPatientActionListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Marks every row as changed, so each is rebound and its view type is evaluated again
        // under the new mode.
        notifyItemRangeChanged(0, datas.size());
    }

    public interface OnPatientActionListener {
        void onPatientDeleteClicked(FocusPatient patient);
        void onAddPatientClicked();
    }

    public class PatientDelegate implements AdapterDelegate<FocusPatient> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_tag_patient;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void convert(BaseViewHolder holder, final FocusPatient patient, final int position) {
            //区分删除模式和非删除模式的item话区域
            //普通模式下跳转，删除模式下不可点击
            if (mode == MODE_VIEW) {
                // In view mode the delete button is hidden and the whole row opens the patient
                // page and reports the click.
                holder.setVisible(R.id.btn_delete, false);
                holder.getConvertView().setClickable(true);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PatientActivity.launch(context, patient.getPatientType(), patient.getPatientId(), patient.getPatientName(), patient.getClientId());
                        ProductClickReporter.getInstance().reportProductClick("TagPatientAdapter","patientItemClick");
                    }
                });
                itemWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(90);
            } else if (mode == MODE_EDIT && position != 0) {  //第一个位置是添加新患者，不显示删除按钮
                // In edit mode the delete button hands the patient to the listener, and row clicks
                // are turned off so only the button responds.
                holder.setVisible(R.id.btn_delete, true).setOnClickListener(R.id.btn_delete,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPatientDeleteClicked(patient);
                        }
                    }
                });
                holder.getConvertView().setClickable(false);
                itemWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(118);
            }
            // The displayed name is looked up in FocusPatientDao by id and type, not taken from
            // the patient object's name field.
            holder.setText(R.id.text_patient_name,FocusPatientDao.queryDisplayName(context,patient.getPatientId(),patient.getPatientType()));
            int scanNum = patient.getIsScanUser();
            holder.setVisibility(R.id.text_scan_tip, scanNum==1?View.VISIBLE:View.GONE);
            TextView ageText = ((TextView) holder.getView(R.id.text_patient_age));
            ageText.setText(patient.getPatientAge());
            String gender = patient.getPatientSex();
            // Any value other than "男", including null, gets the girl icon.
            int resource = "男".equals(gender)?R.mipmap.icon_boy: R.mipmap.icon_girl;
            TextViewDrawableUtils.setCompoundDrawableAt(context,ageText,resource,2);
            FlowLayout tagLayout = (FlowLayout) holder.getView(R.id.tag_layout);
            // Tags are laid out within the itemWidth computed above for the current mode.
            TagFlowFiller.fillTags(context,tagLayout,patient.getTagListStr(),itemWidth, tagNames);
            // The tag list is filtered again here only to learn whether any tag has a known name,
            // which drives the centring below.
            List<TagGrouping> validTags = filterValidTags(patient.getTagListStr(),tagNames);
            FocusPatientDao.queryVipType(context,doctorId,patient.getPatientId(),patient.getPatientType());
            // The scan hint's final visibility comes from the database value for this doctor and
            // patient, applied after the one taken from the patient object.
            boolean scan = FocusPatientDao.queryIsScanUser(context,doctorId,patient.getPatientId(),patient.getPatientType())==1?true:false;
            holder.setVisible(R.id.text_scan_tip,scan);
            PatientAvatarView patientAvatarView = (PatientAvatarView) holder.getView(R.id.img_patient_avatar);
            patientAvatarView.setPatientInfo(patient.getPatientHeadUrl(),patient.getPatientType());
            // RelativeLayout.LayoutParams.removeRule needs API 17, hence the version check; on
            // older devices the name keeps its layout-defined position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RelativeLayout nameLayout = (RelativeLayout) holder.getView(R.id.layout_patient_name);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
                // With no named tags the name is centred vertically. Otherwise the rule must be
                // removed explicitly, because a recycled row keeps the params set for an earlier
                // patient.
                if(validTags.isEmpty()){
                    params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    nameLayout.setLayoutParams(params);
                }else{
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    nameLayout.setLayoutParams(params);
                }
            }
        }

        @Override
        public boolean isForViewType(FocusPatient item, int position) {
            if(searchMode) {  //搜索列表
                return false;
            }
            return !(mode== MODE_EDIT && position==0);
        }
    }

    public class AddPatientDelegate implements AdapterDelegate<FocusPatient> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.adapter_new_tag;
        }

        @Override
        public void convert(BaseViewHolder holder, FocusPatient value, int position) {
            holder.setText(R.id.add_btn_text, "添加新患者");
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks that ClickUtil.isFastClick reports as too quick, and clicks
                    // made while no listener is set.
                    if (!ClickUtil.isFastClick()) {
                        if (listener != null) {
                            listener.onAddPatientClicked();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isForViewType(FocusPatient item, int position) {
            return position == 0 && mode == MODE_EDIT;
        }
    }

    public class EmptyStateDelegate implements AdapterDelegate<FocusPatient> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.view_state_empty;
        }

        /**
         * Nothing to bind; the empty-state layout is shown as inflated.
         */
        @Override
        public void convert(BaseViewHolder holder, FocusPatient value, int position) {

        }

        @Override
        public boolean isForViewType(FocusPatient item, int position) {
            // Claims a row only in search mode: position 0 in view mode, and position 1 in edit
            // mode, where position 0 belongs to the add row.
            if(searchMode) {
                if(mode == MODE_EDIT) {
                    return position==1;
                }
                return position==0;
            }
            return false;
        }
    }

    /**
     * Parses the tag JSON into a TagGroupingBean and keeps the tags whose id has a non-empty name
     * in tagNames. A null bean yields an empty list. Example: tags with ids 3 and 7, where only 3
     * is named, return one tag.
     */
    private List<TagGrouping> filterValidTags(String tagListStr, SparseArray<String> tagNames) {
        List<TagGrouping> validTags = new ArrayList<>();
        List<TagGrouping> tags = new ArrayList<>();
        TagGroupingBean tagGroupingBean = JsonUtils.fromJson(tagListStr,TagGroupingBean.class);
        if(tagGroupingBean!=null) tags=tagGroupingBean.getTagGroupingList();
        for(int i=0;i<tags.size();i++){
            if(!TextUtils.isEmpty(tagNames.get(tags.get(i).getTagId()))){
                validTags.add(tags.get(i));
            }
        }
        return validTags;
    }
}

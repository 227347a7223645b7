/*
 * Presents followers as an expandable list, with each FansBean as a group and its patient family
 * list as the children. Group rows show the name, an avatar and a toggle button whose icon
 * reflects the expanded state. The button reports only the group position to
 * OnFamilyClickListener, so any expanding or collapsing is left to the listener. Child rows show
 * each family member with a focus button. Both row kinds reuse convertView through a holder stored
 * in the view's tag.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.R;
import com.pribelio.doctor.protocol.bean.Family;
import com.pribelio.doctor.protocol.bean.FansBean;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.FocusBtnView;
import com.pribelio.doctor.view.PatientAvatarView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FansExpandableAdapter extends BaseExpandableListAdapter {

    private List<FansBean> fans;
    private Context context;
    private LayoutInflater inflater;
    private OnFamilyClickListener familyClickListener;

    public FansExpandableAdapter(Context context, List<FansBean> fans) {
        this.context = context;
        this.fans = fans;
        inflater = LayoutInflater.from(context);
    }

    public void setOnFamilyClickListener(OnFamilyClickListener familyClickListener) {
        this.familyClickListener = familyClickListener;
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        // Unlike getChildrenCount, this reads the family list without a null check.
        return fans.get(parentPosition).getPatientFamilyList().get(childPosition);
    }

    @Override
    public long getChildId(int parentPosition, int childPosition) {
        // Child and group ids are simply their positions.
        return childPosition;
    }

    @Override
    public View getChildView(int parentPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FansFamilyViewHolder viewHolder;

        // A new row gets its holder stored as the view tag, and a recycled row reads that holder
        // back instead of looking up its child views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_fans_family, parent, false);
            viewHolder = new FansFamilyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FansFamilyViewHolder)convertView.getTag();
        }

        final Family family = fans.get(parentPosition).getPatientFamilyList().get(childPosition);
        viewHolder.nameText.setText(family.getFamilyName());

        int defaultIcon;
        // Type 2 uses the mother default avatar and shows the badge. Other types hide the badge
        // with GONE, which collapses its space, unlike the INVISIBLE used in FamilyListAdapter.
        if (family.getPatientType() == 2) {
            defaultIcon = R.mipmap.icon_mom_default;
            viewHolder.momStatus.setVisibility(View.VISIBLE);
        } else {
            defaultIcon = R.mipmap.icon_baby_default;
            viewHolder.momStatus.setVisibility(View.GONE);
        }

        ImageLoader.displayImage(viewHolder.headIcon, family.getFamilyHeadUrl(), defaultIcon);
        // The focus button is set from the bean's stored status and identifiers, then
        // updateUiFromDb and addFocusClickListener are called. All of these run again on every
        // bind, including for recycled views.
        viewHolder.focusButton.setUiStyle(family.getFocusStatus());
        String userId = BasePribeLioApp.getInstance().getUserId();
        viewHolder.focusButton.setFocusInfo(userId, family.getClientId(), family.getPatientId(), family.getPatientType(), family.getFamilyName());
        viewHolder.focusButton.updateUiFromDb(); viewHolder.focusButton.addFocusClickListener();
        // The callback captures this bind's family, so a successful request writes the new focus
        // status back into the list data and later binds show it.
        viewHolder.focusButton.setOnRequestListener(new FocusBtnView.FocusRequestListener() {
            @Override
            public void onResult(boolean isSuccess, int focusStatus, long patientId, long clientId, int type) {
                if (isSuccess) {
                    family.setFocusStatus(focusStatus);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        // A null family list counts as zero children.
        return fans.get(parentPosition).getPatientFamilyList() != null ? fans.get(parentPosition).getPatientFamilyList().size() : 0;
    }

    @Override
    public Object getGroup(int parentPosition) {
        return fans.get(parentPosition);
    }

    @Override
    public int getGroupCount() {
        return fans.size();
    }

    @Override
    public long getGroupId(int parentPosition) {
        return parentPosition;
    }

    @Override
    public View getGroupView(final int parentPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FansGroupViewHolder viewHolder;
        FansBean fansBean = fans.get(parentPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_fans, parent, false);
            viewHolder = new FansGroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FansGroupViewHolder)convertView.getTag();
        }

        viewHolder.nameText.setText(fansBean.getName());
        viewHolder.patientAvatar.setPatientInfo(fansBean.getHeadIcon(), 2);
        // The button shows one icon while the group is expanded and the plus icon while it is
        // collapsed.
        if (isExpanded) {
            viewHolder.patientButton.setImageResource(R.mipmap.btn_family);
        } else {
            viewHolder.patientButton.setImageResource(R.mipmap.btn_family_plus);
        }

        // A new listener is set on every bind so that it captures the current group position,
        // because recycled views may now show a different group.
        viewHolder.patientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (familyClickListener != null) {
                    familyClickListener.onFamilyClick(parentPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int parentPosition, int childPosition) {
        return true;
    }

    public interface OnFamilyClickListener {
        void onFamilyClick(int position);
    }

    /**
     * Holds the group row's child views and lives in the row's tag.
     */
    private class FansGroupViewHolder {
        private PatientAvatarView patientAvatar;
        private TextView nameText;
        private ImageView patientButton;

        public FansGroupViewHolder(View view) {
            nameText = (TextView)view.findViewById(R.id.name);
            patientAvatar = (PatientAvatarView) view.findViewById(R.id.head_icon);
            patientButton = (ImageView) view.findViewById(R.id.patient_btn);
        }
    }

    /**
     * Holds the child row's child views, including the focus button, and lives in the row's tag.
     */
    private class FansFamilyViewHolder {
        private CircleImageView headIcon;
        private TextView nameText;
        private ImageView momStatus;
        private FocusBtnView focusButton;

        public FansFamilyViewHolder(View view) {
            nameText = (TextView)view.findViewById(R.id.name);
            headIcon = (CircleImageView)view.findViewById(R.id.head_icon);
            momStatus = (ImageView)view.findViewById(R.id.mom_status);
            focusButton = (FocusBtnView) view.findViewById(R.id.focus_btn);
        }
    }
}

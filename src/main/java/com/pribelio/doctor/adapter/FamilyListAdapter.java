/*
 * Shows a patient's family members as avatars with names and highlights one selected entry. The
 * selected position gets a blue 2dp border and blue name, and the others get a grey 1dp border and
 * grey name. The shown name is the stored display name from FocusPatientDao when one exists,
 * otherwise the family name. setSelectedPosition only records the index, so the caller must notify
 * the adapter, and clicks report the adapter position to an optional listener.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.db.FocusPatientDao;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;
import com.pribelio.doctor.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FamilyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<PatientInfoBean.PatientFamily> families;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first entry is highlighted until the caller picks another.
     */
    private int selectedPosition = 0;

    public FamilyListAdapter(Context context, List<PatientInfoBean.PatientFamily> families) {
        this.context = context;
        this.families = families;
        inflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return families == null ? 0 : families.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the patient type. Every type inflates the same layout, and only the
        // bind step tells them apart.
        return families.get(position).getPatientType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FamilyViewHolder(inflater.inflate(R.layout.adapter_family_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FamilyViewHolder) {
            FamilyViewHolder viewHolder = (FamilyViewHolder) holder;
            PatientInfoBean.PatientFamily family = families.get(position);

            int defaultIcon;
            // Type 2 uses the mother default avatar and shows the status badge. Other types use
            // the baby default and set the badge INVISIBLE, which keeps its space in the layout.
            if (getItemViewType(position) == 2) {
                defaultIcon = R.mipmap.icon_mom_default;
                viewHolder.momStatus.setVisibility(View.VISIBLE);
            } else {
                defaultIcon = R.mipmap.icon_baby_default;
                viewHolder.momStatus.setVisibility(View.INVISIBLE);
            }

            if (position == selectedPosition) {
                viewHolder.headIcon.setBorderColor(ContextCompat.getColor(context, R.color.eh_blue));
                viewHolder.headIcon.setBorderWidth(DensityUtils.dpToPx(context, 2.0F));
                viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.eh_blue));
            } else {
                viewHolder.headIcon.setBorderColor(ContextCompat.getColor(context, R.color.eh_line_gray));
                viewHolder.headIcon.setBorderWidth(DensityUtils.dpToPx(context, 1.0F));
                viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.app_text_gray));
            }

            ImageLoader.displayImage(viewHolder.headIcon, family.getFamilyHeadUrl(), defaultIcon);
            // The display name is looked up in the database on every bind, on the thread doing the
            // binding.
            String remark = FocusPatientDao.queryDisplayName(context, family.getPatientId(), family.getPatientType());
            // An empty or null result falls back to the name carried in the family bean.
            String name = TextUtils.isEmpty(remark) ? family.getFamilyName() : remark;
            viewHolder.nameText.setText(name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * No notify is issued here, so the highlight changes only after the caller refreshes the
     * affected rows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public class FamilyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView headIcon;
        private TextView nameText;
        private ImageView momStatus;
        private LinearLayout parentLayout;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            headIcon = (CircleImageView) itemView.findViewById(R.id.family_head_icon);
            nameText = (TextView) itemView.findViewById(R.id.family_name);
            momStatus = (ImageView) itemView.findViewById(R.id.mom_status);

            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            // The click handler is on parent_layout rather than the whole item view, so only taps
            // inside that layout are reported.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}

/*
 * Shows a list of advisory records in a RecyclerView, with an optional header, empty placeholder
 * and footer view supplied by the caller. Position 0 is kept for the header, so each data row at
 * position p reads advisories.get(p - 1). Positions are sorted into types -1, -2 and -3 for the
 * three caller views; any other row uses the advisory's own type. That type decides, through
 * bindStyle, which icon, text colour, line limit and child views a shared row layout shows. Image
 * advisories hold a JSON array of URLs that addImages turns into thumbnails, and row clicks pass
 * the position and advisory to an optional listener.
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
import android.widget.TextView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.protocol.bean.AdvisoryBean;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.DateUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.FlowLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter keeps the caller's list rather than a copy of it, so the caller must notify the
 * adapter after changing that list.
 */
public class AdvisoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<AdvisoryBean.Advisory> advisories;
    private Context context;
    /**
     * The header, empty and footer fields hold finished views that are used as whole item views,
     * not layouts to inflate.
     */
    private View headerView;
    private View emptyView;
    private View footerView;
    private OnAdvisoryClickListener listener;
    /**
     * A single params instance is shared by every thumbnail that addImages creates, which is also
     * where the thumbnail pixel width comes from.
     */
    private FlowLayout.LayoutParams imageLayoutParams;

    public AdvisoryAdapter(Context context, List<AdvisoryBean.Advisory> advisories) {
        this.context = context;
        this.advisories = advisories;
        inflater = LayoutInflater.from(context);

        // Each thumbnail is a 45dp square with a 5dp right margin. The other margins are passed as
        // -1.
        int margin = DensityUtils.dpToPx(context, 5.0F);
        int imageWidth = DensityUtils.dpToPx(context, 45.0F);
        imageLayoutParams = new FlowLayout.LayoutParams(imageWidth, imageWidth);
        imageLayoutParams.setMargins(-1, -1, margin, -1);
    }

    /**
     * The data argument is the advisory behind the clicked row, taken from advisories.get(position
     * - 1).
     */
    public interface OnAdvisoryClickListener {
        void onAdvisoryClick(View itemView, int position, Object data);
    }

    @Override
    public int getItemCount() {
        // With 50 or more advisories and a footer, only the first 50 are shown: 1 header + 50 rows
        // + 1 footer = 52. With none and an empty view, 2 = header + empty view. Otherwise header + rows.
        if (advisories.size() >= 50 && footerView != null) {
            return 52;
        } else if (advisories.size() == 0 && emptyView != null) {
            return 2;
        }

        return advisories.size() + 1;
    }

    /**
     * The checks run in a fixed order: header first, then the empty view, then the footer slot at
     * position 51. With an empty list and an empty view set, every position after the header is
     * -2. Without those cases, position 3 maps to advisories.get(2).getAdvisoryType(), which the
     * bind switch expects to be 0 to 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return -1;
        } else  if (advisories.size() == 0 && emptyView != null) {
            return -2;
        } else if (position == 51 && footerView != null) {
            return -3;
        }

        return advisories.get(position - 1).getAdvisoryType();
    }

    /**
     * The negative types wrap the caller's views. Every advisory type shares the
     * adapter_patient_text layout and differs only in how it is bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new AdvisoryViewHolder(headerView);
        } else if (viewType == -2) {
            return new AdvisoryViewHolder(emptyView);
        } else if (viewType == -3) {
            return new AdvisoryViewHolder(footerView);
        }
        // attachToRoot is false because RecyclerView attaches the item view itself, while the
        // parent still provides layout params.
        View root = inflater.inflate(R.layout.adapter_patient_text, parent, false);
        return new AdvisoryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof AdvisoryViewHolder)) {
            return;
        }

        AdvisoryViewHolder viewHolder = (AdvisoryViewHolder)holder;
        // Header, empty view and footer have no fields to bind, so they return here.
        if (position <= 0 || advisories.size() <= 0 || (position >= 51 && footerView != null)) {
            return;
        }

        // Subtract one because position 0 is the header slot.
        final AdvisoryBean.Advisory advisory = advisories.get(position - 1);
        switch (getItemViewType(position)) {
            case -1:
                return;
            // Type 0: quick-advisory icon with the content on at most two lines.
            case 0:
                bindStyle(viewHolder, R.mipmap.icon_quick, R.color.eh_dark, 2, true, false, false);
                viewHolder.contentText.setText(advisory.getAdvisoryContent());
                break;
            case 1:
                // Type 1 with symptoms shows the symptoms on one line and the content in the
                // second text view. Without symptoms it falls back to the two-line content layout.
                if (TextUtils.isEmpty(advisory.getAdvisorySymptoms())) {
                    bindStyle(viewHolder, R.mipmap.icon_pic, R.color.eh_dark, 2, true, false, false);
                    viewHolder.contentText.setText(advisory.getAdvisoryContent());
                } else {
                    bindStyle(viewHolder, R.mipmap.icon_pic, R.color.eh_dark, 1, true, true, false);
                    viewHolder.contentText.setText(advisory.getAdvisorySymptoms());
                    viewHolder.contentText2.setText(advisory.getAdvisoryContent());
                }
                break;
            case 2:
                bindStyle(viewHolder, R.mipmap.icon_phone, R.color.eh_dark, 2, true, false, false);
                viewHolder.contentText.setText(advisory.getAdvisoryContent());
                break;
            case 3:
                // The holder may be recycled from another image row, and addImages only appends
                // views, so old thumbnails are cleared first.
                viewHolder.picLayout.removeAllViews();
                int n = addImages(advisory.getAdvisoryContent(), viewHolder.picLayout);
                // n is 0 when the JSON holds no URLs or fails to parse. The row then shows the
                // grey placeholder text instead of the image strip.
                if (n == 0) {
                    bindStyle(viewHolder, R.mipmap.icon_phone, R.color.eh_deep_grey, 1, true, false, false);
                    viewHolder.contentText.setText(R.string.patient_phone_no_text);
                } else {
                    bindStyle(viewHolder, R.mipmap.icon_phone, R.color.eh_dark, 2, false, false, true);
                }
                break;
            case 4:
                // Type 4 always shows the grey placeholder text, whatever the content holds.
                bindStyle(viewHolder, R.mipmap.icon_phone, R.color.eh_deep_grey, 1, true, false, false);
                viewHolder.contentText.setText(R.string.patient_phone_no_text);
                break;
        }

        // The timestamp is set for every bound row, including types that the switch does not
        // style.
        viewHolder.timeText.setText(DateUtils.formatTimestamp(advisory.getAdvisoryTime(), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Only the header setter notifies, so that slot 0 rebinds. The footer and empty-view setters
     * take effect at the next notify the caller triggers.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setOnAdvisoryClickListener(OnAdvisoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take up no room in the row.
     */
    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Every call sets the visibility of all three content views, so a recycled holder never keeps
     * the previous row's layout.
     */
    private void bindStyle(AdvisoryViewHolder viewHolder, int icon, int textColor, int maxLine, boolean isContent,
                           boolean isContent2, boolean isPic) {
        viewHolder.iconView.setImageResource(icon);
        viewHolder.contentText.setTextColor(ContextCompat.getColor(context, textColor));
        viewHolder.contentText.setMaxLines(maxLine);
        setViewVisible(viewHolder.contentText, isContent);
        setViewVisible(viewHolder.contentText2, isContent2);
        setViewVisible(viewHolder.picLayout, isPic);
    }

    /**
     * Parses imgString as a JSON array of URL strings and adds at most 5 thumbnails, but returns
     * the full array length. For example, 8 URLs give 5 views and a return of 8. A parse error
     * returns 0.
     */
    private int addImages(String imgString, FlowLayout layout) {
        int count = 0;
        try {
            JSONArray array = new JSONArray(imgString);
            count = array.length() > 5 ? 5 : array.length();
            for (int i = 0; i < count; i++) {
                String url = array.getString(i);
                RoundedImageView imageView = new RoundedImageView(context);
                imageView.setCornerRadius(DensityUtils.dpToPx(context, 5.0F));
                imageView.setLayoutParams(imageLayoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The URL is passed together with the thumbnail's pixel width from the shared
                // params.
                ImageLoader.displayImage(imageView, AppUtils.appendImageSize(url, imageLayoutParams.width));
                layout.addView(imageView);
            }
            // The count is reset from the capped display count to the real number of URLs.
            count = array.length();
        } catch (JSONException e) {
            e.printStackTrace();
            count = 0;
        }

        return count;
    }

    /**
     * Holders built on the caller's header, empty or footer views leave every field null and get
     * no click handler.
     */
    public class AdvisoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView contentText;
        private TextView contentText2;
        private TextView timeText;
        private FlowLayout picLayout;

        public AdvisoryViewHolder(View itemView) {
            super(itemView);

            // Identity comparison against the stored views decides whether this holder wraps a
            // caller view or a row layout.
            if (itemView == headerView || itemView == emptyView || itemView == footerView) {
                return;
            }

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            contentText = (TextView) itemView.findViewById(R.id.patient_content);
            contentText2 = (TextView) itemView.findViewById(R.id.patient_content2);
            picLayout = (FlowLayout) itemView.findViewById(R.id.pic_layout);
            timeText = (TextView) itemView.findViewById(R.id.patient_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is skipped because the holder may be mid-removal. The data item
                    // is read with the same minus-one header offset used in binding.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onAdvisoryClick(view, getAdapterPosition(),
                                advisories.get(getAdapterPosition() - 1));
                    }
                }
            });
        }
    }
}

/*
 * Binds a list of advisory records to RecyclerView rows that all share the layout
 * adapter_patient_text. A row's view type is the record's advisory type. onBindViewHolder switches
 * on that type and uses configureItem to pick the icon, text colour and line limit, and to choose
 * which of the two text views or the picture strip is visible. For type 3 the content is a JSON
 * array of image URLs, which addPictures turns into rounded thumbnails. Each bound row also gets
 * its formatted timestamp, and a row click reports the position and record to the registered
 * OnAdvisoryItemClickListener.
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
 * 会话列表
 */
public class AdvisoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Backing list, held by reference. getItemCount treats null as empty, but getItemViewType,
     * onBindViewHolder and the click handler index into it directly.
     */
    private List<AdvisoryBean.Advisory> advisories;
    private AdvisoryAdapter2.OnAdvisoryItemClickListener listener;
    private Context context;
    /**
     * One LayoutParams instance is shared by every thumbnail made in addPictures, so its 45dp size
     * and 5dp right margin apply to all of them. Its width is also passed to
     * AppUtils.appendImageSize as the requested image size.
     */
    private FlowLayout.LayoutParams imageParams;

    public AdvisoryAdapter2(Context context, List<AdvisoryBean.Advisory> advisories) {
        this.context = context;
        this.advisories = advisories;
        inflater = LayoutInflater.from(context);
        //设置图片的间距和大小
        int marginRight = DensityUtils.dpToPx(context,5);
        int imageSize = DensityUtils.dpToPx(context,45);
        imageParams = new FlowLayout.LayoutParams(imageSize,imageSize);
        imageParams.setMargins(-1,-1,marginRight,-1);
    }

    /**
     * 添加图片（最多5张）
     * @param json 服务端返回的字符串格式的json--》会话图片
     * @param flowLayout 图片容器
     * @return 图片总数，解析失败时为0
     */
    private int addPictures(String json, FlowLayout flowLayout) {
        // Example: a seven-URL array adds five views and returns 7. An empty array "[]" returns 0
        // just like unparsable JSON, so both fall into the no-picture branch of type 3.
        int length = 0;
        try {
            JSONArray array = new JSONArray(json);
            int count = array.length() >5?5:array.length();
            for (int i = 0; i < count; i++) {
                String url = array.getString(i);
                RoundedImageView imageView = new RoundedImageView(context);
                imageView.setCornerRadius(DensityUtils.dpToPx(context,5));
                imageView.setLayoutParams(imageParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each image view is created fresh and appended, so the caller must empty the
                // FlowLayout first, or thumbnails from an earlier binding of a recycled row would
                // remain.
                ImageLoader.displayImage(imageView, AppUtils.appendImageSize(url,imageParams.width));
                flowLayout.addView(imageView);
            }
            length = array.length();
        } catch (JSONException e) {
            e.printStackTrace();
            length = 0;
        }
        return length;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no space in the row.
     */
    private void setVisible(View view, boolean isVisible){
        if(isVisible){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 设置item的显示
     * @param viewHolder item的holder
     * @param iconDrawable 图标
     * @param textColor 两个不同的颜色
     * @param ellipsize 最大行数
     * @param showContent 文本内容：该种会话类型的显示内容有不同
     * @param showContent2 第二行文本（病情描述和内容都显示时）
     * @param showPicture 是否显示图片
     */
    private void configureItem(AdvisoryViewHolder viewHolder, int iconDrawable, int textColor, int ellipsize,
                               boolean showContent, boolean showContent2 , boolean showPicture) {
        // Every branch of onBindViewHolder except default goes through here, so icon, colour, line
        // limit and the three visibilities are reset on each bind. Without this, a recycled row
        // would keep the settings of the previous record of the same type.
        viewHolder.icon.setImageResource(iconDrawable);
        viewHolder.contentText.setTextColor(ContextCompat.getColor(context, textColor));
        viewHolder.contentText.setMaxLines(ellipsize);
        setVisible(viewHolder.contentText, showContent);
        setVisible(viewHolder.contentText2, showContent2);
        setVisible(viewHolder.picLayout, showPicture);
    }

    @Override
    public int getItemCount() {
        return advisories == null ? 0 : advisories.size();
    }

    /**
     * 子view的type即会话类型
     */
    @Override
    public int getItemViewType(int position) {
        AdvisoryBean.Advisory advisory = advisories.get(position);
        // Returns the raw advisory type. onCreateViewHolder ignores it and inflates the same
        // layout for every type, but RecyclerView keeps a separate pool per type value, so holders
        // are reused only among records of the same type.
        return advisory.getAdvisoryType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdvisoryViewHolder(inflater.inflate(R.layout.adapter_patient_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates AdvisoryViewHolder; this check guards the cast.
        if (!(holder instanceof AdvisoryViewHolder)) {
            return;
        }
        AdvisoryViewHolder viewHolder = (AdvisoryViewHolder) holder;
        AdvisoryBean.Advisory advisory = advisories.get(position);
        // 根据实际不同的类型决定item中显示内容不同
        switch (getItemViewType(position)) {
            case 0:
                configureItem(viewHolder, R.mipmap.icon_quick, R.color.eh_dark, 2, true, false, false);
                viewHolder.contentText.setText(advisory.getAdvisoryContent());
                break;
            case 1:
                // When symptoms are present, type 1 shows them on one line and puts the content in
                // the second text view. Without symptoms it falls back to the two-line single-text
                // look used by types 0 and 2.
                if (!TextUtils.isEmpty(advisory.getAdvisorySymptoms())) {
                    configureItem(viewHolder, R.mipmap.icon_pic, R.color.eh_dark, 1, true, true, false);
                    viewHolder.contentText.setText(advisory.getAdvisorySymptoms());
                    viewHolder.contentText2.setText(advisory.getAdvisoryContent());
                }else{
                    configureItem(viewHolder, R.mipmap.icon_pic, R.color.eh_dark, 2, true, false, false);
                    viewHolder.contentText.setText(advisory.getAdvisoryContent());
                }
                break;
            case 2:
                configureItem(viewHolder, R.mipmap.icon_phone, R.color.eh_dark, 2, true, false, false);
                viewHolder.contentText.setText(advisory.getAdvisoryContent());
                break;
            case 3:
                // Cleared first because a recycled type-3 holder still holds the thumbnails of the
                // record it showed before.
                viewHolder.picLayout.removeAllViews();
                int len = addPictures(advisory.getAdvisoryContent(), viewHolder.picLayout);
                // Zero covers both an empty array and unparsable content. Either way the row shows
                // the same grey one-line placeholder text as type 4 instead of an empty picture
                // strip.
                if (len == 0) {
                    configureItem(viewHolder, R.mipmap.icon_phone, R.color.eh_deep_grey, 1, true, false, false);
                    viewHolder.contentText.setText(R.string.patient_phone_no_text);
                }else{
                    configureItem(viewHolder, R.mipmap.icon_phone, R.color.eh_dark, 2, false, false, true);
                }
                break;
            case 4:
                configureItem(viewHolder, R.mipmap.icon_phone, R.color.eh_deep_grey, 1, true, false, false);
                viewHolder.contentText.setText(R.string.patient_phone_no_text);
                break;
            // Unknown types skip configuration, so the row keeps the layout defaults or its
            // previous settings; only the time below is set.
            default:
                break;
        }
        // Runs for every type, the default branch included.
        viewHolder.timeText.setText(DateUtils.formatTimestamp(advisory.getAdvisoryTime(),"yyyy-MM-dd HH:mm"));
    }

    public void setOnItemClickListener(AdvisoryAdapter2.OnAdvisoryItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once when the holder is created. The click listener reads the
     * adapter position at click time, not bind time, so it reports the row's current position.
     */
    public class AdvisoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView contentText;
        private TextView contentText2;
        private FlowLayout picLayout;
        private TextView timeText;

        public AdvisoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            contentText = (TextView) itemView.findViewById(R.id.patient_content);
            contentText2 = (TextView) itemView.findViewById(R.id.patient_content2);
            picLayout = (FlowLayout) itemView.findViewById(R.id.pic_layout);
            timeText = (TextView) itemView.findViewById(R.id.patient_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 is RecyclerView.NO_POSITION, which is returned while the row is being
                    // removed or not yet laid out; such clicks are dropped.
                    if(listener!=null && getAdapterPosition()!=-1){
                        listener.onItemClick(view, getAdapterPosition(), advisories.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Receives the clicked view, the adapter position and the Advisory at that position, typed as
     * Object.
     */
    public interface OnAdvisoryItemClickListener {
        void onItemClick(View v, int position, Object obj);
    }
}

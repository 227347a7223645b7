/*
 * Renders a mixed list of articles and subjects from ArticleWrap.Article items, choosing a row
 * layout by each item's type. Article rows show the title, a thumbnail, the type, praise and
 * comment counts, and a row of labels trimmed to fit the screen width. Subject rows show only a
 * title and an image. Row views come through the getItemView hook of BaseListAdapter. The optional
 * praise listener receives clicks on the praise toggle, whose tag holds the article.
 */
package com.pribelio.doctor.adapter;

import com.pribelio.common.util.DensityUtils;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.base.BaseListAdapter;
import com.pribelio.doctor.adapter.base.ViewHolderUtils;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.article.ArticleWrap;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.ImageLoader;
import com.pribelio.doctor.view.FlowLayout;

import java.util.List;

public class ArticleListAdapter extends BaseListAdapter<ArticleWrap.Article> {

    /**
     * This is the label row's budget in pixels: the screen width minus 115dp, computed once when
     * the adapter is created.
     */
    private int maxLabelWidth = DoctorApplication.screenWidth - DensityUtils.dpToPx(115.0F);

    /**
     * Unspecified measure specs let the view take its natural size, so the result is the width the
     * label wants regardless of its parent.
     */
    private int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    private View bindSubjectView(View convertView, ArticleWrap.Article article) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_encyclopedia_subject, null);
        } else {
            v = convertView;
        }
        TextView textTitle = (TextView) ViewHolderUtils.getView(v, R.id.text_title);
        ImageView imageView = (ImageView) ViewHolderUtils.getView(v, R.id.image);
        textTitle.setText(article.getTitle());
        ImageLoader.displayImage(imageView, article.getImageUri(), R.mipmap.bg_encyclopedia_subject_defult);
        return v;
    }

    private View bindArticleView(View convertView, ArticleWrap.Article article) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_article_list, null);
        } else {
            v = convertView;
        }
        TextView title = (TextView) ViewHolderUtils.getView(v, R.id.text_title);
        ImageView image = (ImageView) ViewHolderUtils.getView(v, R.id.image);
        TextView articleType = (TextView) ViewHolderUtils.getView(v, R.id.text_article_type);
        CheckedTextView praiseCount = (CheckedTextView) ViewHolderUtils.getView(v, R.id.check_praise_count);
        TextView commentCount = (TextView) ViewHolderUtils.getView(v, R.id.text_comment_count);
        LinearLayout labelLayer = (LinearLayout) ViewHolderUtils.getView(v, R.id.layout_label);

        title.setText(article.getTitle());
        // The thumbnail URI is passed through AppUtils.appendImageSize with 75dp converted to
        // pixels before loading.
        ImageLoader.displayImage(image, AppUtils.appendImageSize(article.getImageUri(), DensityUtils.dpToPx(75.0F)));
        articleType.setText(article.getType());
        praiseCount.setText(String.valueOf(article.getPraiseCount()));
        praiseCount.setChecked(article.getIsPraise() == 1);
        if (praiseClickListener != null) {
            praiseCount.setOnClickListener(praiseClickListener);
        }
        // The tag lets the shared praise listener find which article was tapped.
        praiseCount.setTag(article);
        commentCount.setText(String.valueOf(article.getCommentCount()));

        if (article.getLabels() == null || article.getLabels().isEmpty()) {
            labelLayer.setVisibility(View.GONE);
        } else {
            labelLayer.setVisibility(View.VISIBLE);
            // Clearing first keeps child indices equal to label indices, which the removeViewAt
            // call below depends on.
            labelLayer.removeAllViews();
            int totalWidth = 0;
            // labels that no longer fit in one row end with a "..." label
            for (int i = 0, len = article.getLabels().size(); i < len; i++) {
                ArticleWrap.Label l = article.getLabels().get(i);
                View labelView = View.inflate(context, R.layout.item_article_label, null);
                TextView labelTextView = (TextView) labelView.findViewById(R.id.text);
                labelTextView.setText(l.text);
                labelLayer.addView(labelView, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT));
                int w = measureWidth(labelView);
                // Each label is added before it is measured, so the label that overflows is the
                // one that becomes "...". For example, with a 500px budget and widths 200, 250 and
                // 120, the totals reach 450 and the third label would make 570, so it turns into
                // "...". If "..." measures 60, the total of 510 still overflows and the second
                // label is removed, leaving the first label and "...". Only the one preceding
                // label is removed, and none at index 0, so an overwide first label is simply
                // replaced by "...".
                if (totalWidth + w > maxLabelWidth) {
                    labelTextView.setText("...");
                    w = measureWidth(labelView);
                    if (totalWidth + w > maxLabelWidth && i > 0) {
                        labelLayer.removeViewAt(i - 1);
                    }
                    break;
                }
                totalWidth += w;
            }
        }
        return v;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ArticleWrap.Article article = getItem(position);
        // Type 0 is a normal article and type 1 a subject. Any other type returns convertView as
        // passed, unbound.
        switch (article.getItemType()) {
            case 0:
                convertView = bindArticleView(convertView, article);
                break;
            case 1:
                convertView = bindSubjectView(convertView, article);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View.OnClickListener praiseClickListener;

    public void setPraiseClickListener(View.OnClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

    /**
     * The item's own type serves as the view type. ListView requires view types to lie between 0
     * and getViewTypeCount()-1, so every item type must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public ArticleListAdapter(Context c, List<ArticleWrap.Article> list) {
        super(c, list);
    }
}

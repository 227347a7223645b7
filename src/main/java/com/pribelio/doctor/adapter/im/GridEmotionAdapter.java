/*
 * A grid adapter for one page of emoticons with a delete cell after the range. Each cell is a
 * newly created ImageView, with convertView unused, whose image is decoded from a numbered asset.
 */
package com.pribelio.doctor.adapter.im;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.doctor.R;

import java.io.IOException;

public class GridEmotionAdapter extends BaseAdapter {
    private int startIndex;// 开始下标
    private int endIndex; // 结束下标
    private Context context;
    private AssetManager assets;
    private int emotionSize;
    public GridEmotionAdapter(Context context, int startIndex, int endIndex) {
        super();
        this.context = context;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        assets = this.context.getAssets();
        emotionSize = DensityUtils.dpToPx(this.context, 40.0F);
    }

    @Override
    public int getCount() {
        // There is one cell for each index from startIndex to endIndex inclusive, plus the delete
        // cell. For 1 to 20 this gives 21 cells.
        return endIndex - startIndex + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String assetName = null;

        ImageView imageView = new ImageView(context);
        // With startIndex 1 and endIndex 20, positions 0 to 19 load 1.png to 20.png with tags 1 to
        // 20. Position 20 gives 21, which equals endIndex + 1, and becomes the delete button with
        // tag 0.
        if (startIndex + position != endIndex + 1) {
            assetName = "qq/" + new Integer(startIndex + position).toString() + ".png";
            imageView.setTag(startIndex + position);
        } else {
            assetName = "qq/delete_btn.png";
            imageView.setTag(0);
        }
        try {
            Bitmap bm = BitmapFactory.decodeStream(assets.open(assetName));
            if (bm != null) {
                imageView.setImageBitmap(bm);
                // The bitmap is also kept under a keyed tag so it can be read back from the view.
                imageView.setTag(R.id.id_emotion_bitmap, bm);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emotionSize));
        return imageView;
    }
}

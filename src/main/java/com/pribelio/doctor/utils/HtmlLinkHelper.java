/*
 * Shows HTML in a TextView and turns each link into a blue, underlined clickable span that calls a
 * listener instead of opening the URL. The text is set first so the TextView's own Spannable can
 * be read for URLSpan ranges. A copy with all spans cleared then gets a LinkClickSpan at each of
 * those ranges.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pribelio.doctor.R;

public class HtmlLinkHelper {

    public static void setHtmlWithLinks(Context context,TextView v,String html,OnLinkClickListener l ){
        v.setText(Html.fromHtml(html));
        // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the spans draw but
        // never fire.
        v.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = v.getText();

        if(text instanceof Spannable){
            int end=text.length();
            Spannable spann=(Spannable)v.getText();
            URLSpan[] urlSpans=spann.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            // This also removes HTML styling such as bold from the copy, so only the link spans
            // added below remain.
            style.clearSpans();//should clear old spans

            for(URLSpan urlSpan:urlSpans){
                LinkClickSpan clickSpan = new LinkClickSpan(context,urlSpan.getURL(),l);
                // Start and end are read from the original Spannable and are valid in style
                // because both hold the same characters.
                style.setSpan(clickSpan, spann.getSpanStart(urlSpan), spann.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            v.setText(style);
        }
    }

    private static class LinkClickSpan extends ClickableSpan{

        private Context context;
        private String url;
        private OnLinkClickListener l;

        LinkClickSpan(Context context, String url,OnLinkClickListener l) {
            super();
            this.url = url;
            this.context = context;
            this.l = l;
        }
        @Override
        public void onClick(View widget) {
            // The listener receives no URL, so every link in one TextView triggers the same
            // callback. With a null listener, taps do nothing.
            if(l != null){
                l.onLinkClick();
            }
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.eh_blue));
            ds.setUnderlineText(true);

        }

    }

    public interface OnLinkClickListener{
        public void onLinkClick();
    }
}

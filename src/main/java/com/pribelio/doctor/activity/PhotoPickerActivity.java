/*
 * Hosts a PhotoPickerFragment and lets a tap on the title bar toggle the fragment's popup. When
 * the preview screen returns a photo, its path is passed back to this activity's caller.
 */
package com.pribelio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseCommonActivity;
import com.pribelio.doctor.fragment.PhotoPickerFragment;
import com.pribelio.doctor.view.HeaderTitleLayout;

public class PhotoPickerActivity extends BaseCommonActivity {


    private PhotoPickerFragment pickerFragment;

    private void subscribeRefresh() {
        if (getTitleLayout() != null) {
            // The fragment receives the header and its title image view only when the base
            // activity provides a title layout.
            pickerFragment.setHeaderLayout(getTitleLayout());
            pickerFragment.setAnchorImage(getTitleLayout().getIvTitle());
        }
    }

    private void initStateLayout() {
        pickerFragment = PhotoPickerFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pickerFragment).commit();
        // Runs the replace immediately rather than on a later loop pass, so the fragment is in
        // place before subscribeRefresh calls it.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleBackLayout) {
        super.setTitleBackListener(titleBackLayout);
        // The title shows a down-arrow image, and tapping the title toggles the fragment's popup.
        // pickerFragment is set in onCreate before any tap can arrive.
        titleBackLayout.setTitle(getString(R.string.string_photo_title)).setTitleImage(R.mipmap.btn_down).setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerFragment.togglePopup();
            }
        });
    }

    public void setTitleText(String text) {
        if (getTitleLayout() != null) {
            getTitleLayout().setTitle(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code PhotoViewActivity.start uses. On RESULT_OK its "key_path" extra
        // is returned as "path1101" on this activity's own launch intent and the picker closes;
        // any other result keeps the picker open.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, getIntent().putExtra("path1101", data.getStringExtra("key_path")));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // The fragment must exist before subscribeRefresh uses pickerFragment.
        initStateLayout();
        subscribeRefresh();
    }
}

/*
 * Lists the account's transaction history from the server. onCreate builds the list, its empty
 * view and its click listener, and each onResume sends a fresh request for the current user. A
 * successful reply with a positive bill count replaces the rows in place. The adapter and the
 * activity share one entries list, so updates change that list and then notify the adapter.
 */
package com.pribelio.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.R;
import com.pribelio.doctor.adapter.AccountHistoryAdapter;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.protocol.AccountHistoryRequest;
import com.pribelio.doctor.protocol.bean.AccountHistoryEntity;
import com.pribelio.doctor.protocol.bean.AccountHistoryResult;
import com.pribelio.doctor.view.HeaderTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户流水，余额明细-》 流水
 */
public class AccountHistoryActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout emptyView;
	private AccountHistoryAdapter adapter;
	/**
	 * This is the same list object given to the adapter in initViews; assigning a new list here
	 * would stop updates reaching the screen.
	 */
	private List<AccountHistoryEntity> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_history);

		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history is requested on every resume, so coming back to this screen reloads it.
		loadHistory();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.account_history_listview);
		emptyView = (LinearLayout) findView(R.id.account_history_empty);
		entries = new ArrayList<AccountHistoryEntity>();
		adapter = new AccountHistoryAdapter(context, entries);
		listView.setAdapter(adapter);
		// The list shows emptyView whenever the adapter has no rows, which covers the time before
		// the first reply.
		listView.setEmptyView(emptyView);
	}

	@Override
	protected void setTitleBackListener(HeaderTitleLayout headerLayout) {
		super.setTitleBackListener(headerLayout);
		headerLayout.setTitle(getStringRes(R.string.account_history_title));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new ItemClickListener());
	}

	private void loadHistory() {
		requestHistory();
	}
	

	/**
	 * 向服务器请求流水历史
	 */
	private void requestHistory() {
		loadingDialog.setMessage("正在加载"); loadingDialog.showSafely();
		AccountHistoryRequest request = new AccountHistoryRequest(this);
		// The listener is registered under request type 76, and this activity is passed as the
		// third argument.
		request.registerListener(76, new Request.SuccessResponseListner<AccountHistoryResult>() {

			@Override
			public void onSucess(int requestType, AccountHistoryResult result) {
				if (result != null) {
					loadingDialog.dismiss();
					// Only a positive bill count touches the list; a count of zero leaves whatever
					// rows were already shown.
					if (result.getBillCnt() > 0) {
						// Clearing before addAll keeps rows from piling up when the history is
						// reloaded on later resumes.
						entries.clear();
						entries.addAll(result.getAccountHistoryList());
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, this);
		// The user id must be set before submit, because submit sends the request as it stands.
		request.setUserId(app.getUserId());
		request.submit();
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AccountHistoryEntity entity = (AccountHistoryEntity) adapter
					.getItem(position);
		}
	}
}

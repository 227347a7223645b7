/*
 * Reports whether the subsidy rules changed, along with the server-side version number. The two
 * ints are set separately, and nothing here ties the version to the change flag.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/** 获取补贴规则
 */
public class SubsidyRulesEntity implements Serializable{

	private int isChange;//0无变化,1有变化需更新
	private int svrVersion;
	public int getIsChange() {
		return isChange;
	}
	public int getSvrVersion() {
		return svrVersion;
	}
	public void setIsChange(int isChange) {
		this.isChange = isChange;
	}
	public void setSvrVersion(int svrVersion) {
		this.svrVersion = svrVersion;
	}
	
}

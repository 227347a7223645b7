/*
 * Sends command 0x1C with the user id and a version number, and parses the reply into a
 * ManualUpdateResult. parseResult records version_cnt first and stops there when it is zero.
 * Otherwise it copies the version fields from version_list. ManualUpdateResult is a non-static
 * inner class, so each instance is tied to the request object that created it.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class AppManualUpdateRequest extends Request {

    private String userId;
    /**
     * Written as version_number by onPacket, and stays 0 unless setVersionNumber is called first.
     */
    private long versionNumber;

    public AppManualUpdateRequest(Context context) {
        super(context);
        setCmdId(0x1C);
    }

    public ManualUpdateResult parseResult(PacketBuff buff) {
        ManualUpdateResult vlrt = new ManualUpdateResult();
        if (buff != null){
            LogUtil.debug("AppManualUpdateRequest","获取版本号的数据:" + buff.getInt("version_cnt"));
            int version_cnt = buff.getInt("version_cnt");
            vlrt.setVersionCnt(version_cnt);
            // With a zero count only versionCnt is set, so the version fields stay null or 0 even
            // if the reply also holds a version_list.
            if (version_cnt == 0){
                return vlrt;
            }
            ProtocolEntityArray versionList = buff.getEntityArray("version_list");
            ProtocolEntity pe = null;
            if (versionList != null && versionList.length() > 0){
                // Each non-null entry overwrites the same fields, so the last non-null entry
                // decides the result.
                for (int i = 0;i < versionList.length(); i++){
                    pe = versionList.get(i);
                    if (pe != null){
                        // Read as an int and widened to long by the setter, unlike the getLong
                        // reads of the same key in the other update parsers.
                        vlrt.setNewestVersionNo(pe.getInt("newest_version_no"));
                        vlrt.setVersionWording(pe.getString("version_wording"));
                        vlrt.setVersionDetail(pe.getString("version_detail"));
                        vlrt.setUpdateUrl(pe.getString("update_url"));

                        LogUtil.debug("AppManualUpdateRequest","获取版本号的数据:" + pe.getInt("newest_version_no"));
                        LogUtil.debug("AppManualUpdateRequest","获取版本号的数据:" + pe.getString("version_wording"));
                        LogUtil.debug("AppManualUpdateRequest","获取版本号的数据:" + pe.getString("version_detail"));
                        LogUtil.debug("AppManualUpdateRequest","获取版本号的数据:" + pe.getString("update_url"));
                    }
                }
            }
        }
        return vlrt;
    }

    public void setVersionNumber(long versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("version_number",versionNumber);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        ManualUpdateResult result = parseResult(buff);
        return result;
    }

    /**
     * Being a non-static inner class, it can only be created through an AppManualUpdateRequest
     * instance, as parseResult does. The code and message inherited from ResultStatus are not
     * filled by parseResult.
     */
    public class ManualUpdateResult extends ResultStatus {
        private long newestVersionNo;
        private String versionWording;
        private String versionDetail;
        private String updateUrl;
        /**
         * The count as the server sends it in version_cnt, not the number of entries actually
         * found in version_list.
         */
        private int versionCnt;

        public String getVersionWording() {
            return versionWording;
        }

        public void setVersionCnt(int versionCnt) {
            this.versionCnt = versionCnt;
        }

        public void setNewestVersionNo(long newestVersionNo) {
            this.newestVersionNo = newestVersionNo;
        }

        public void setVersionWording(String versionWording) {
            this.versionWording = versionWording;
        }

        public String getVersionDetail() {
            return versionDetail;
        }

        public void setVersionDetail(String versionDetail) {
            this.versionDetail = versionDetail;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public int getVersionCnt() {
            return versionCnt;
        }
    }
}

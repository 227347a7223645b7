/*
 * Request with command id 0x21 that asks for one doctor's profile by user id and maps the reply
 * into a serializable DoctorInfoEntity. The user id set on the request is copied into the entity
 * rather than read from the reply. When the server permission integer is stored, it is also split
 * into three boolean flags.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;

import java.io.Serializable;

public class GetDoctorInfoRequest extends Request{

    /**
     * Package-private. It is both sent in onPacket and copied into the parsed entity.
     */
    String userId;
    
    public GetDoctorInfoRequest(Context context) {
        super(context);
        setCmdId(0x21);
    }
    
    /**
     * Serializable profile holder with plain getters and setters, except that setServerPermission
     * also derives the three public permission booleans.
     */
    public static class DoctorInfoEntity implements Serializable{
        private static final long serialVersionUID = 1L;
        
        private String userName; // 用户姓名
        private String userId;
        private int userUin;
        private String headUrl;
        private String userTitle; // 用户当前身份
        private String depName;
        private String userAddr;
        private int doctorType;
        private int serverPermission;
        private int depId;
        private int isCanFixPrice;
        private int rank;
        private int cityNo;
        private String cityName;
        private int isCanConfigFree;//是否可见配置免费服务。0表示否，1表示是
        
        /**
         * These flags are set only by setServerPermission. They start as false, and that setter
         * leaves them as they are when the bit array is empty or too short to reach their
         * position.
         */
        public boolean hasTelPermission;
        public boolean hasFreePermission;
		public boolean hasEmergencyPermission;
		
		
	 

		public String getCityName() {
			return cityName;
		}

		public int getCityNo() {
			return cityNo;
		}

		public int getDepId() {
			return depId;
		}

		public String getDepName() {
			return depName;
		}

		public int getDoctorType() {
			return doctorType;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public int getIsCanConfigFree() {
			return isCanConfigFree;
		}

		public int getIsCanFixPrice() {
			return isCanFixPrice;
		}

		public int getRank() {
			return rank;
		}

		public int getServerPermission() {
			return serverPermission;
		}

		public String getUserAddr() {
			return userAddr;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserTitle() {
			return userTitle;
		}

		public int getUserUin() {
			return userUin;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public void setCityNo(int cityNo) {
			this.cityNo = cityNo;
		}

		public void setDepId(int depId) {
			this.depId = depId;
		}

		public void setDepName(String depName) {
			this.depName = depName;
		}

		public void setDoctorType(int doctorType) {
			this.doctorType = doctorType;
		}

		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}

		public void setIsCanConfigFree(int isCanConfigFree) {
			this.isCanConfigFree = isCanConfigFree;
		}

		public void setIsCanFixPrice(int isCanFixPrice) {
			this.isCanFixPrice = isCanFixPrice;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public void setServerPermission(int serverPermission) {
			this.serverPermission = serverPermission;
			
			// Flags are read from the end of the array returned by Tools.toBinaryBytes. The last
			// byte sets emergency, the second-to-last sets free and the third-to-last sets tel; a
			// byte equal to 1 means the permission is granted.
			byte[] permissions = Tools.toBinaryBytes(serverPermission);
			int count = permissions.length;
			// An empty array leaves all three flags at their previous values.
			if( count == 0){
				return ;
			}
			
			// Each flag is written only when the array reaches its position, so a short array
			// leaves the flags further from the end untouched.
			if(count >= 3){
				// 设置电话问诊服务权限先高位定义好
				this.hasTelPermission = permissions[count - 3] == (byte)1;
			}
			
			if(count >= 2){
				// 设置随访服务权限，依次类推
				this.hasFreePermission = permissions[count - 2] == (byte)1;
			}
			
			// count is at least 1 here, because the empty case has already returned, so this check
			// always passes.
			if(count >= 1){
				this.hasEmergencyPermission = permissions[ count - 1 ] == (byte)1;
			}
		}

		public void setUserAddr(String userAddr) {
			this.userAddr = userAddr;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setUserTitle(String userTitle) {
			this.userTitle = userTitle;
		}

		public void setUserUin(int userUin) {
			this.userUin = userUin;
		}
    }
    
    public DoctorInfoEntity parseDoctorInfo(PacketBuff packetBuff){
        DoctorInfoEntity entity = new DoctorInfoEntity();
        entity.setHeadUrl(packetBuff.getString("heading_url"));
        // The user id comes from this request, not from the reply.
        entity.setUserId(userId);
        entity.setUserName(packetBuff.getString("doctor_name"));
        // The reply's doctor_id is stored as the user uin.
        entity.setUserUin(packetBuff.getInt("doctor_id"));
        entity.setHeadUrl(packetBuff.getString("heading_url"));
        entity.setUserTitle(packetBuff.getString("doctor_title"));
        entity.setDepName(packetBuff.getString("dep_name"));
        entity.setUserAddr(packetBuff.getString("doctor_addr"));
        
        entity.setDoctorType(packetBuff.getInt("doctor_type"));
        // hasKey is checked first, so a reply without server_permission stores 0 instead of
        // reading a key that is not there.
        if(packetBuff.hasKey("server_permission")){
            entity.setServerPermission(packetBuff.getInt("server_permission"));
        }else{
            entity.setServerPermission(0);
        }
        entity.setDepId(packetBuff.getInt("dep_id"));
        entity.setIsCanFixPrice(packetBuff.getInt("is_can_fix_price"));      
        entity.setRank(packetBuff.getInt("doctor_rank"));
        entity.setCityNo(packetBuff.getInt("city_no"));
        entity.setCityName(packetBuff.getString("city_name"));        
        entity.setIsCanConfigFree(packetBuff.getInt("is_can_config_free"));
        
        // Reads city_no and city_name a second time and logs them at verbose level under the tag
        // xu.
        LogUtil.verbose("xu", "city_no:"+packetBuff.getInt("city_no")+"----"+packetBuff.getString("city_name"));
       return entity;
    }
    
    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        // Only the user id is sent.
        packetBuff.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff packetBuff) {
        return parseDoctorInfo(packetBuff);
    }
    
}

/*
 * Fetches the department list for a user under command 63 and packs it into a DepartmentListBean.
 * The bean holds a total and a list of DepartmentCommon entries, built in array order.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.bean.DepartmentCommon;
import com.pribelio.doctor.protocol.bean.DepartmentListBean;

import java.util.ArrayList;
import java.util.List;

public class DepartmentListRequest extends Request {
    private String userId;

    public DepartmentListRequest(Context context) {
        super(context);
        setCmdId(63);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public DepartmentListBean parseResult(PacketBuff response) {
        DepartmentListBean dpBean = new DepartmentListBean();
        List<DepartmentCommon> depList = new ArrayList<DepartmentCommon>();

        // The total comes straight from department_cnt and is not checked against the number of
        // entries parsed below.
        dpBean.setTotal(response.getInt("department_cnt"));
        ProtocolEntityArray array = response.getEntityArray("department_list");
        int length = array.length();

        // Unlike the chat message parsers, this loop has no try block, so an exception on any
        // entry aborts the whole parse.
        for (int i = 0; i < length; i++) {
            DepartmentCommon dpCommon = new DepartmentCommon();

            int departmentId = array.get(i).getInt("department_id");
            String departmentName = array.get(i).getString("department_name");

            // Integer ids are stored as strings; for example, department_id 12 becomes "12".
            dpCommon.setDepartmentId(String.valueOf(departmentId));
            dpCommon.setDepartmentName(departmentName);

            depList.add(dpCommon);
        }

        dpBean.setDepartments(depList);

        return dpBean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        return 0;
    }
}

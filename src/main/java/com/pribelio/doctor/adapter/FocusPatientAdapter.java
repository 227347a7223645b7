/*
 * Shows a RecyclerView strip of patient avatars from a list that the caller can grow or shrink
 * through addPatient and removePatient. Each change edits the list and sends the matching insert
 * or remove notification, so the RecyclerView updates one item instead of rebinding all of them.
 * onCreateViewHolder inflates item_add_patient_tag rows wrapped in FocusPatientViewHolder, and
 * onBindViewHolder casts back to that type before loading the avatar.
 */
package com.pribelio.doctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FocusPatientAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<FocusPatient> patients;

    public FocusPatientAdapter(Context context, List<FocusPatient> patients){
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty ArrayList. Otherwise the caller's list object is kept, so
        // edits made here and through getPatients change that same list.
        if(patients!=null){
            this.patients = patients;
        }else{
            this.patients = new ArrayList<>();
        }
    }
    @Override
    public int getItemCount() {
        return (patients==null)?0:patients.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPatient((FocusPatientViewHolder) holder, position);
    }

    public void bindPatient(FocusPatientViewHolder holder, int position){
        FocusPatient focusPatient = patients.get(position);
        // Patient type 1 gets its avatar cropped to a circle; any other type is shown as loaded.
        if(focusPatient.getPatientType() == 1) {
            ImageLoader.loadCircleImage(holder.avatar, focusPatient.getPatientHeadUrl());
        }else{
            ImageLoader.displayImage(holder.avatar, focusPatient.getPatientHeadUrl());
        }
    }

    public void addPatient(FocusPatient patient){
        if(patient != null) {
            patients.add(patient);
            // After appending, the new item's index is the size minus one, e.g. a list of 3 grows
            // to 4 and index 3 is reported.
            notifyItemInserted(getItemCount()-1);
        }
    }

    public void removePatient(FocusPatient patient){
        // indexOf matches by equals, so only the first equal entry is removed. A patient that is
        // not in the list leaves both the list and the view untouched.
        int index = patients.indexOf(patient);
        if(index >= 0){
            patients.remove(index);
            notifyItemRemoved(index);
        }
    }

    public FocusPatientViewHolder createHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_add_patient_tag, parent, false);
        return new FocusPatientViewHolder(view);
    }

    public List<FocusPatient> getPatients() {
        return patients;
    }

    public static class FocusPatientViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;

        public FocusPatientViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.img_patient_avatar);
        }
    }
}

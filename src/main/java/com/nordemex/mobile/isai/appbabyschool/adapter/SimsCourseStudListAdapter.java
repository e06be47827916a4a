/*
 * Shows the students of a lesson in a RecyclerView and passes the ask and cancel leave taps to the
 * Callback with the tapped student. A student counts as on leave when code_stud_check is
 * non-empty. That test, together with the enableLeave setting fixed at construction, decides which
 * of the two buttons shows. setData swaps in the caller's list as is and redraws all rows.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;

import java.util.ArrayList;
import java.util.List;

/**
 * The students of a lesson: a student without a leave gets the ask button, one with a leave
 * shows it and gets the cancel button, both only when leave is enabled for the user.
 */
public class SimsCourseStudListAdapter extends RecyclerView.Adapter<SimsCourseStudListAdapter.ViewHolder> {

    public interface Callback {
        void askForLeaveBtnClicked(SimsClassStud.Stud stud);

        void cancelLeaveBtnClicked(SimsClassStud.Stud stud);
    }

    private final Context mContext;
    private final boolean mEnableLeave;
    private final Callback mCallback;
    private List<SimsClassStud.Stud> mData = new ArrayList<>();

    public SimsCourseStudListAdapter(Context context, boolean enableLeave, Callback callback) {
        mContext = context;
        mEnableLeave = enableLeave;
        mCallback = callback;
    }

    public void setData(List<SimsClassStud.Stud> data) {
        // Null becomes an empty list, so getItemCount and binding never dereference null. A
        // non-null list is kept by reference, not copied.
        mData = data == null ? new ArrayList<SimsClassStud.Stud>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_sims_course_stud, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SimsClassStud.Stud stud = mData.get(position);
        // Null and empty codes both mean no leave. For example, an empty code clears the leave
        // text and, with leave enabled, shows only the ask button.
        boolean onLeave = stud.code_stud_check != null && !stud.code_stud_check.isEmpty();
        holder.nameTv.setText(stud.stud_chi);
        // The text is cleared rather than left alone, so a recycled holder does not keep the
        // previous student's leave description.
        holder.leaveTv.setText(onLeave ? stud.desc_stud_check : "");
        holder.askBtn.setVisibility(mEnableLeave && !onLeave ? View.VISIBLE : View.GONE);
        holder.cancelBtn.setVisibility(mEnableLeave && onLeave ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind so that each closure holds this position's student.
        // Otherwise a recycled holder would report the student it showed before.
        holder.askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.askForLeaveBtnClicked(stud);
            }
        });
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.cancelLeaveBtnClicked(stud);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView leaveTv;
        final Button askBtn;
        final Button cancelBtn;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.list_item_stud_name_tv);
            leaveTv = (TextView) itemView.findViewById(R.id.list_item_leave_tv);
            askBtn = (Button) itemView.findViewById(R.id.list_item_ask_for_leave_btn);
            cancelBtn = (Button) itemView.findViewById(R.id.list_item_cancel_leave_btn);
        }
    }
}

/*
 * Turns a list of notifications into rows and opens a detail screen when a row is tapped.
 * onCreateViewHolder inflates the row layout passed to the constructor and gives each holder the
 * same list and context the adapter holds. onBindViewHolder fills title, body and time from the
 * entry at the bound position. A tap looks the entry up by the holder's current adapter position
 * and starts DetailsNotificationModule with those three fields as extras. Because the list is
 * shared by reference, the holders and the adapter index the same entries.
 */
package com.oblavo.whatswhat.notification_module;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.model.ResultNoficationModule;

import java.util.List;

public class NotificationModuleAdapter extends
        RecyclerView.Adapter<NotificationModuleAdapter.NoficationModuleViewHolder> {

    /**
     * Layout resource inflated for each row, chosen by the caller.
     */
    private int rowLayout;
    private List<ResultNoficationModule> notificationsList;
    /**
     * Used by the holders to start the detail activity; NotificationModule passes the application
     * context.
     */
    private Context context;


    public class NoficationModuleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * The adapter's own list reference, so a position read at click time indexes the same
         * entries the adapter binds.
         */
        List<ResultNoficationModule> notificationsList;
        Context context;

        LinearLayout notificationLayout;
        TextView title,body,postedOn;
        public NoficationModuleViewHolder(View view,Context context,List<ResultNoficationModule> notificationsList) {
            super(view);
            this.notificationsList=notificationsList;
            // The whole row is the click target, so a tap anywhere on it opens the details.
            view.setOnClickListener(this);
            this.context=context;
            notificationLayout=(LinearLayout)view.findViewById(R.id.linearLayoutNotificationModule);
            title=(TextView)view.findViewById(R.id.textViewTitle);
            body=(TextView)view.findViewById(R.id.textViewBody);
            postedOn=(TextView)view.findViewById(R.id.textViewTime);

        }

        @Override
        public void onClick(View view) {
            // Reading the position at click time tracks changes since binding; it is NO_POSITION
            // (-1) if the item was removed, and such a tap is ignored.
            int position=getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ResultNoficationModule notification=this.notificationsList.get(position);
            Intent intent=new Intent(context, DetailsNotificationModule.class);
            // A null field is passed as null, which the detail screen shows as empty.
            intent.putExtra("title",notification.getTitle());
            intent.putExtra("body",notification.getNotification());
            intent.putExtra("posted_on",notification.getCreatedAt());
            // Needed because the context may be the application context, and starting an activity
            // from a non-activity context without this flag throws AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);

        }
    }

    private static final String TAG = NotificationModuleAdapter.class.getSimpleName();

    public NotificationModuleAdapter(List<ResultNoficationModule> notificationsList, int rowLayout, Context context) {
        this.notificationsList = notificationsList;
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public NoficationModuleViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);

        return new NoficationModuleViewHolder(view,context,notificationsList);
    }

    @Override
    public void onBindViewHolder(NoficationModuleViewHolder holder, int position) {
        // Each bind reads the entry afresh, so a recycled holder shows the values for its new
        // position.
        holder.title.setText(notificationsList.get(position).getTitle());
        holder.body.setText(notificationsList.get(position).getNotification());
        holder.postedOn.setText(notificationsList.get(position).getCreatedAt());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return notificationsList.size();
    }
}

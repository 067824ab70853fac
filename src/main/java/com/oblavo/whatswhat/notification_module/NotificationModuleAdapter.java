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

/**
 * Binds notifications to rows; tapping a row opens DetailsNotificationModule for that item.
 */
public class NotificationModuleAdapter extends
        RecyclerView.Adapter<NotificationModuleAdapter.NoficationModuleViewHolder> {

    private int rowLayout;
    private List<ResultNoficationModule> questionsList;
    private Context context;


    public class NoficationModuleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * Shares the adapter's list so a click reads the same item that was bound.
         */
        List<ResultNoficationModule> questionsList;
        Context context;

        LinearLayout questionLayout;
        TextView title,body,postedOn;
        public NoficationModuleViewHolder(View view,Context context,List<ResultNoficationModule> questionsList) {
            super(view);
            this.questionsList=questionsList;
            // The whole row view handles the click.
            view.setOnClickListener(this);
            this.context=context;
            questionLayout=(LinearLayout)view.findViewById(R.id.linearLayoutNotificationModule);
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
            ResultNoficationModule questionsList=this.questionsList.get(position);
            Intent intent=new Intent(context, DetailsNotificationModule.class);
            // A null field is passed as null, which the detail screen shows as empty.
            intent.putExtra("title",questionsList.getTitle());
            intent.putExtra("body",questionsList.getNotification());
            intent.putExtra("posted_on",questionsList.getCreatedAt());
            // NEW_TASK is needed because the context may be the application context, which cannot
            // start an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);

        }
    }

    private static final String TAG = NotificationModuleAdapter.class.getSimpleName();

    /**
     * rowLayout is inflated for every row and must hold the view ids the holder looks up.
     */
    public NotificationModuleAdapter(List<ResultNoficationModule> questionsList, int rowLayout, Context context) {
        this.questionsList = questionsList;
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public NoficationModuleViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);

        NoficationModuleViewHolder noficationModuleViewHolder=
                new NoficationModuleViewHolder(view,context,questionsList);
        return noficationModuleViewHolder;
    }

    @Override
    public void onBindViewHolder(NoficationModuleViewHolder holder, int position) {
        holder.title.setText(questionsList.get(position).getTitle());
        holder.body.setText(questionsList.get(position).getNotification());
        holder.postedOn.setText(questionsList.get(position).getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }
}

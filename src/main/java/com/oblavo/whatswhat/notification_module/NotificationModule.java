/*
 * Lists notifications fetched from the API. onCreate only sets up the RecyclerView with a vertical
 * linear layout; onStart sends the request each time the activity becomes visible, and the reply
 * installs a new NotificationModuleAdapter over the returned list. Any failure, including a reply
 * without a body, shows a toast asking the user to check the connection, and the list keeps
 * whatever it showed before.
 */
package com.oblavo.whatswhat.notification_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.api.ApiClient;
import com.oblavo.whatswhat.api.ApiService;
import com.oblavo.whatswhat.model.NotificationModuleResponse;
import com.oblavo.whatswhat.model.ResultNoficationModule;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NotificationModule extends AppCompatActivity {
    RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_module);

        recyclerView=(RecyclerView) findViewById(R.id.recyclerViewNotificationModule);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(NotificationModule.this);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    protected void onStart() {
        // Fetching here rather than in onCreate reloads the list whenever the user comes back to
        // this screen.
        super.onStart();
        ApiService apiService=
                ApiClient.getClient().create(ApiService.class);
        Call<NotificationModuleResponse> call=apiService.getNotifications();
        // enqueue runs the request asynchronously. Retrofit on Android delivers both callbacks on
        // the main thread, so they can touch the views directly.
        call.enqueue(new Callback<NotificationModuleResponse>() {
            @Override
            public void onResponse(Call<NotificationModuleResponse> call, Response<NotificationModuleResponse> response) {
                // A reply without a body (a non-2xx status) is a failure. The error flag is read
                // but ignored, so the result is shown whether or not the server reports an error.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                response.body().getError();
                List<ResultNoficationModule> listOfAllNotifications=response.body().getResult();
                // Each reply installs a new adapter in place of the old one. It is given the
                // application context, which is why its click handler adds FLAG_ACTIVITY_NEW_TASK.
                recyclerView.setAdapter(new NotificationModuleAdapter(listOfAllNotifications,R.layout.item_view_notification,getApplicationContext()));

            }

            @Override
            public void onFailure(Call<NotificationModuleResponse> call, Throwable t) {
                // Every failure path ends here, both network errors and replies without a body.
                Toast.makeText(NotificationModule.this,"Make sure you are connected to Internet",Toast.LENGTH_LONG).show();
            }
        });
    }
}

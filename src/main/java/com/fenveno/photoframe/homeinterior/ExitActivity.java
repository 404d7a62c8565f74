/*
 * Exit screen that returns its choice to the caller: back and the back arrow finish with RESULT_OK
 * and a "code" extra of "12", and the Exit button finishes with "11", both with a fade transition.
 * When online, it shows a two-column grid of promoted apps from Global.placements, loading them
 * from the database when the global list is empty. The more-apps button opens the Play Store
 * developer page for the account name resource.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.adapters.OurAppsAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ExitActivity extends Activity {

    NetworkChecker connectionChecker;
    int itemSize;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * Each cell is screenWidth / 2.2 pixels wide, so two cells fill most of a row; for example,
     * 1080 gives 490.9, truncated to 490. onCreate calls this only when placements are not empty.
     */
    public void loadOurApps() {
        try {
            double size;
            size = EditorState.screenWidth / 2.2;

            itemSize = (int) size;

            //recyclerview loading
            recyclerView = findViewById(R.id.recycler_view_our_apps);
            recyclerView.setHasFixedSize(true);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);

            recyclerView.setLayoutManager(layoutManager);
            adapter = new OurAppsAdapter(Global.placements, this, itemSize);
            recyclerView.setAdapter(adapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * super is not called, so every back press ends the screen with code "12" and never with the
     * default empty result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("code", "12");
        setResult(RESULT_OK, intent);
        finish();

        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtSubtitle = findViewById(R.id.txtSubtitle);

        txtTitle.setText(getResources().getString(R.string.title_exit));
        txtSubtitle.setText(getResources().getString(R.string.msg_exit));

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        connectionChecker = new NetworkChecker(this);

        // When offline, the grid is never set up and only the buttons work.
        if(connectionChecker.isConnected()){
            // A null list is first made empty so that the next check falls through to the
            // database. If the database also returns null or an empty list, no grid is shown.
            if (Global.placements == null) {
                Global.placements = new ArrayList<>();
            }

            if (Global.placements != null && Global.placements.size() <= 0) {
                //if not found in the global object fetch it locally..
                Global.placements = Global.database.getTopApps();
            }

            if (Global.placements != null && Global.placements.size() > 0) {
                loadOurApps();
            }
        }



        // Code "11" is what tells the caller the user chose to leave, as opposed to "12" from
        // going back.
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("code", "11");
                setResult(RESULT_OK, intent);
                finish();

                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        findViewById(R.id.moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // startActivity throws when no app can open the link; the exception is caught
                    // and recorded, and the screen stays open.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.account_name)));

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

    }
}

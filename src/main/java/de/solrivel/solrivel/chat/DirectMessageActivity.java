/*
 * Shows pending direct chat requests passed in as JSON in the "direct_model" extra, and lets the
 * user accept or reject them. onCreate decodes the list, hands it to DirectMessageAdapter and
 * registers this activity as the adapter's DirectCallback. Tapping a row opens
 * DialogFragmentDirectInfo under the "dialog" tag. Accept and reject make their network call on a
 * new thread and return to the UI thread with runOnUiThread. On HTTP 200 the activity finishes;
 * otherwise the rows are re-enabled (and, for accept, the dialog's buttons too) and an error toast
 * is shown.
 */
package de.solrivel.solrivel.chat;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.ItemClickSupport;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class DirectMessageActivity extends AppCompatActivity implements View.OnClickListener, DirectMessageAdapter.DirectCallback {

    private static final String TAG = "DirectMessageActivity";
    private DirectMessageAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);

        // setStatusBarColor only has an effect when the window draws system bar backgrounds and
        // translucent status is off, so both flags are set before the color is applied on Lollipop
        // and later.
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // Starts as an empty list so the adapter gets a non-null list when the extra is empty;
        // otherwise it is replaced by the decoded list.
        List<RestRelationship> directObjects = new ArrayList<>();
        String extraString = getIntent().getExtras().getString("direct_model");
        if (StringUtils.isNotEmpty(extraString)) {
            ObjectMapperStyled mapper = new ObjectMapperStyled();
            directObjects = mapper.fromJSON(new TypeReference<List<RestRelationship>>() {}, extraString);
        }

        View toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.chat_request));
        // Only the back view registers this activity as its click listener, so onClick always
        // means go back.
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.rvContent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new DirectMessageAdapter(this, directObjects, this);
        recyclerView.setAdapter(mAdapter);
        // 4dp is converted to pixels and applied above and below each row.
        recyclerView.addItemDecoration(new DirectMsgDecorator(ViewUtils.dpToPx(this, 4)));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                RestRelationship clickedItem = mAdapter.getItem(position);

                // Any earlier dialog is removed in the same transaction that adds the new one, so
                // only one info dialog is on screen and the "dialog" tag stays unique; show
                // commits the transaction.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                DialogFragmentDirectInfo dialogFragment = DialogFragmentDirectInfo.newInstance(clickedItem.getId(), clickedItem.getUser().getName(), clickedItem.getMessage());

                dialogFragment.show(ft, "dialog");
            }
        });

        CurrentUserManager.getInstance().trackEvents(this, "direct_requests_showed", null);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void clickedYes(final RestRelationship relModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransferResultModel res = NetworkConnection.acceptRequest("" + relModel.getId());
                    // Only 200 counts as success; any other code, such as 201 or 409, takes the
                    // error branch.
                    if (res.getResponseCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finish is posted to the UI thread, while the tracking below runs
                                // on this worker thread, so the event may be recorded after the
                                // activity has begun closing.
                                finish();
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", "" + relModel.getId());
                        CurrentUserManager.getInstance().trackEvents(DirectMessageActivity.this, "accept_directrequest", map);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    // enableDisableAll(false) clears the not-enabled flag on every
                                    // row, undoing the adapter's lock so the user can try again.
                                    mAdapter.enableDisableAll(false);
                                }
                                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                // If the info dialog is still shown under the "dialog" tag, it is
                                // told to turn its buttons back on.
                                if (prev != null) {
                                    ((DialogFragmentDirectInfo) prev).enableButtonsOnError();
                                }
                                Toast.makeText(DirectMessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // An IOException is handled the same way as a non-200 response.
                    Log.e(TAG, "clickedYes: ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.enableDisableAll(false);
                            }
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                            if (prev != null) {
                                ((DialogFragmentDirectInfo) prev).enableButtonsOnError();
                            }
                            Toast.makeText(DirectMessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void clickedNo(final RestRelationship relModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransferResultModel res = NetworkConnection.rejectRequest("" + relModel.getId());
                    if (res.getResponseCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", "" + relModel.getId());
                        // The relationship id is tracked as a string under the "id" key.
                        CurrentUserManager.getInstance().trackEvents(DirectMessageActivity.this, "reject_directrequest", map);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.enableDisableAll(false);
                                }
                                Toast.makeText(DirectMessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, "clickedNo: ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.enableDisableAll(false);
                            }
                            Toast.makeText(DirectMessageActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void finish() {
        // The custom transition runs after every finish, whether it comes from the back button or
        // from a successful accept or reject, so the screen slides out to the right.
        super.finish();
        overridePendingTransition(R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
    }
}

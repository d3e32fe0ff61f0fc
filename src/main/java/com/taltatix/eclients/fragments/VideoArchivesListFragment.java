/*
 * Shows the video archive records of one contract and one device serial, both passed as arguments,
 * and lets the user delete a record by swiping its row left. Records are kept in the
 * AccountParameters cache. loadRecords asks the host activity's system API for them, and
 * requestDidFinish stores each reply in that cache. updateView then renders only from the cache,
 * never from the reply itself. A delete keeps the swiped record's id in pendingRecordId until its
 * reply arrives, and while attached a change to the "lastUpdate" preference triggers a fresh load.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.adapter.VideoArchivesListAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.interfaces.BaseActivity;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.RecordResponse;
import com.taltatix.eclients.model.parser.Request;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoArchivesListFragment extends Fragment implements Request.RequestListener {

    private RecyclerView recyclerView;
    private VideoArchivesListAdapter adapter;

    private LinearLayout emptyLayout;
    private Contract contract;
    private String serial;
    /**
     * Id of the record whose delete request is in flight, read back when the DeleteRecord reply
     * arrives; only one is tracked, so a second swipe before the first reply replaces it.
     */
    private String pendingRecordId;

    /**
     * Held in a field because SharedPreferences keeps only weak references to registered
     * listeners; it is registered in onAttach and removed in onDetach, so reloads happen only
     * while the fragment is attached.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (key.equals("lastUpdate")) {
                loadRecords();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_archives_fragment, container, false);

        // The "contract" argument must hold the contract as a JSON string; a missing "serial" is
        // passed on as null to the cache and the API calls.
        Bundle arguments = getArguments();
        String contractJSON = arguments.getString("contract", null);
        serial = arguments.getString("serial", null);
        try {
            JSONObject jsonObject = new JSONObject(contractJSON);
            contract = new Contract();
            contract.setJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return view;
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.camera_list_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new VideoArchivesListAdapter(getActivity(), contract);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);

        ((TextView)view.findViewById(R.id.tv_contract)).setText(contract.nameToDisplay());

        // A null from the cache means records were never fetched for this contract and serial, so
        // a request is made; a cached empty list is shown as the empty state without refetching.
        if (AccountParameters.getInstance().getRecords(contract.codeContrat(), serial) == null) {
            loadRecords();
        } else {
            updateView();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDetach();
    }

    /**
     * The reply comes back through requestDidFinish as "GetRecords"; the host activity must
     * implement ApiInterface here, and deleteRecord further requires it to be a BaseActivity.
     */
    private void loadRecords() {
        ((ApiInterface) getActivity()).getSystemApi().getRecords(serial, contract.prom(), null, null, getActivity(), VideoArchivesListFragment.this);
    }

    /**
     * The id is stored before the request goes out because the reply carries no record id, and the
     * cache is only changed once the server confirms the delete.
     */
    private void deleteRecord(String idRecord) {
        pendingRecordId = idRecord;
        ((BaseActivity) getActivity()).getSystemApi().deleteRecord(serial, contract.prom(),
                idRecord, AccountParameters.getInstance().getDeviceId(), getActivity(), VideoArchivesListFragment.this);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the cached list in place with Collections.sort, so its elements must be mutually
     * Comparable, then hands it to the adapter; a null or empty list shows the empty layout
     * instead.
     */
    public void updateView() {
        ArrayList records = AccountParameters.getInstance().getRecords(contract.codeContrat(), serial);
        if (records == null || records.size() == 0) {
            showEmptyState();
        } else {
            Collections.sort(records);
            adapter.updateList(records);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestDidFail(Exception exception, String tag, String function) {
        // Transport failures only show a dialog; the list and pendingRecordId are left as they
        // are.
        DialogUtil.showDefaultSystemErrorMessage(getActivity(), exception);
    }

    @Override
    public void requestDidFinish(BaseResponse response, String tag, String function) {
        // Replies arriving after the fragment is detached are ignored, since getActivity() would
        // then be null.
        if (isAdded()) {
            // Each success writes the cache first so that updateView, which reads only the cache,
            // shows the new list.
            if (response.isSuccess()) {
                switch (function) {
                    case "GetRecords":
                        AccountParameters.getInstance().setRecords(contract.codeContrat(), serial, ((RecordResponse) response).records());
                        break;
                    case "DeleteRecord":
                        FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.DELETE_RECORD);
                        AccountParameters.getInstance().deleteRecord(contract.codeContrat(), serial, pendingRecordId);
                        break;
                }
                updateView();
            } else {
                // A server-side error hides the list entirely, including after a failed delete
                // where the cached records are unchanged.
                DialogUtil.showRequestErrorMessage(getActivity(), tag, function, response.getErrorCode());
                showEmptyState();
            }
            // Cleared after every DeleteRecord reply handled while attached, whether it succeeded or failed.
            if ("DeleteRecord".equals(function)) {
                pendingRecordId = null;
            }
        }
    }

    // swiping an item to the left deletes the record on the server
    private ItemTouchHelper.SimpleCallback swipeCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                // The drawables and margin are built on the first draw rather than here, because
                // this field is initialised with the fragment, before it has a context;
                // initialized stops them being rebuilt every frame.
                Drawable background;
                Drawable deleteIcon;
                int iconMargin;
                boolean initialized;

                private void prepareDrawables() {
                    background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.scarlet));
                    deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_item);
                    deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    iconMargin = (int) getContext().getResources().getDimension(R.dimen.archive_ic_clear_margin);
                    initialized = true;
                }

                @Override
                public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }

                // Drag directions are 0, so no move is ever started; returning false keeps rows in
                // place.
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // The position is read when the swipe completes and that row's record id is
                    // sent for deletion; the list is only redrawn from the cache once the reply is
                    // handled.
                    int swipedPosition = viewHolder.getAdapterPosition();
                    String idRecord = adapter.getItem(swipedPosition).recordId();
                    deleteRecord(idRecord);
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    View itemView = viewHolder.itemView;

                    // -1 is RecyclerView.NO_POSITION, met when the holder no longer maps to an
                    // adapter item; nothing is drawn then.
                    if (viewHolder.getAdapterPosition() == -1) {
                        return;
                    }

                    if (!initialized) {
                        prepareDrawables();
                    }

                    // draw red background
                    background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    // For a left swipe dX is negative, so the band runs back from the row's right
                    // edge by the swipe distance: right 1080 and dX -300 give a scarlet band from
                    // x 780 to 1080 over the row's full height.
                    background.draw(c);

                    // draw delete icon
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                    int intrinsicHeight = deleteIcon.getIntrinsicHeight();

                    // The icon is right-aligned inside iconMargin and centred vertically: a row
                    // from y 400 to 600 with a 48 px icon gives top 400 + (200 - 48) / 2 = 476 and
                    // bottom 524; it sits at the row's right edge whatever dX is, so the widening
                    // band uncovers it.
                    int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - iconMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    deleteIcon.draw(c);

                    // Background and icon are painted before super.onChildDraw moves the row by
                    // dX, so the row, drawn afterwards, covers them except where the swipe has
                    // moved it away.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };
}

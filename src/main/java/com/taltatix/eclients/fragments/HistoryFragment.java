/*
 * Shows one contract's history list for the event category given by the "historyType" argument,
 * and in the instruction tab a second list of temporary instructions. Data comes from the
 * AccountParameters cache, keyed by contract code. onCreateView requests only what the cache
 * lacks. Each reply arrives in requestDidFinish or requestDidFail, successful results are written
 * into the cache, and refreshContent rebuilds the lists from the cache. A change to the
 * "lastUpdate" preference repeats the loads, and row buttons send intervention answers or
 * instruction deletions back through the same callbacks.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.InstructionsActivity;
import com.taltatix.eclients.activities.IrImageActivity;
import com.taltatix.eclients.adapter.HistoryViewAdapter;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.listeners.OnImageItemClick;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.HistoryRowItem;
import com.taltatix.eclients.model.SimpleDividerItemDecoration;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.Event;
import com.taltatix.eclients.model.parser.EventsResponse;
import com.taltatix.eclients.model.parser.Instruction;
import com.taltatix.eclients.model.parser.InstructionsResponse;
import com.taltatix.eclients.model.parser.Peripheral;
import com.taltatix.eclients.model.parser.PeripheralResponse;
import com.taltatix.eclients.model.parser.Picture;
import com.taltatix.eclients.model.parser.PictureSet;
import com.taltatix.eclients.model.parser.PicturesSetResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.VideoEvent;
import com.taltatix.eclients.model.parser.VideoEventResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements OnImageItemClick, Request.RequestListener {

	/**
	 * Filled and sorted by refreshContent. deleteClickListener indexes it with a row tag, so it
	 * must stay in the same order as the rows built from it.
	 */
	private ArrayList<Instruction> instructions;
	private HistoryViewAdapter historyAdapter;
	private HistoryViewAdapter instructionsAdapter;
	private SimpleDateFormat dateFormat;
	private Contract contract;
	/**
	 * Non-null while a temporary-instructions request is pending. Both callbacks clear it, and
	 * onCreateView starts no second request while it is set.
	 */
	private Request temporaryInstructionsRequest;
	/**
	 * Holds the last answer sent by respondToIntervention, so the AcceptIntervention reply can
	 * choose between the confirm and cancel messages.
	 */
	private boolean interventionConfirmed;
	/**
	 * Filters events by category and decides which extra sources are loaded and which views are
	 * bound.
	 */
	private int historyType;
	private TextView contractText;
	private LinearLayout emptyLayout;
	private LinearLayout instructionsEmptyLayout;
	private TextView emptyText;
	private RecyclerView historyRecycler;
	private RecyclerView instructionsRecycler;
	private View loadingView;
	private RelativeLayout activeInstructionLayout;

	public static String HISTORY_TYPE = "historyType";

	/**
	 * Registered in onAttach and unregistered in onDetach. Only the "lastUpdate" key triggers
	 * reloads, and the reloads follow the same per-tab rules as onCreateView.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (key.equals("lastUpdate")) {
				loadAlertHistory();
				if (historyType == Event.CATEGORY_INSTRUCTION)
					loadTemporaryInstructions();
				else if (historyType == Event.CATEGORY_ALERT_HISTORY) { // IR image & video events are only shown in the alerts tab
					loadSensorsPictures();
					loadVideoEvents();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		Bundle extras = getArguments();
		historyType = extras.getInt(HISTORY_TYPE);
		String contractJson = extras.getString("contract", null);
		View result = inflater.inflate(R.layout.history_fragment, container, false);

		// A missing argument gives a null string, which makes the JSONObject constructor throw. A
		// malformed one throws JSONException. Either way the screen is left by a back press and
		// the bare layout is returned with no view bound.
		try {
			JSONObject obj = new JSONObject(contractJson);
			contract = new Contract();
			contract.setJsonObject(obj);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			getActivity().onBackPressed();
			return result;
		}

		historyRecycler = result.findViewById(R.id.history_recycler_view);
		historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		historyRecycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		historyAdapter = new HistoryViewAdapter(getActivity(), this, actionClickListener, deleteClickListener, historyType);
		historyRecycler.setAdapter(historyAdapter);

		loadingView = result.findViewById(R.id.pb_list_loading);
		emptyLayout = result.findViewById(R.id.layout_empty);
		emptyText = result.findViewById(R.id.tv_history_empty);
		// Only the alert category gets its own empty text; every other category falls back to the
		// messages text.
		if (historyType == Event.CATEGORY_ALERT_HISTORY)
			emptyText.setText(getString(R.string.layout_history_page_empty_alerts));
		else if (historyType == Event.CATEGORY_MESSAGE)
			emptyText.setText(getString(R.string.layout_history_page_empty_messages));
		else
			emptyText.setText(getString(R.string.layout_history_page_empty_messages));

		contractText = result.findViewById(R.id.tv_contract);
		contractText.setText(contract.nameToDisplay());

		activeInstructionLayout = result.findViewById(R.id.layout_instruction_active);
		instructionsEmptyLayout = result.findViewById(R.id.tv_instructions_empty);

		TextView contractTextInstr = result.findViewById(R.id.tv_contract_instr);
		contractTextInstr.setText(contract.nameToDisplay());

		// The 'h' is a quoted literal, so 5 March at 14:07 formats as "05/03 à 14h07".
		dateFormat = new SimpleDateFormat("dd/MM à HH'h'mm", Locale.ENGLISH);

		// With events already cached, nothing is fetched and the cached rows appear at once.
		if (AccountParameters.getInstance().getEvents(contract.codeContrat()) == null) {
			loadAlertHistory();
		}

		// Sensor pictures and video events are fetched only for the alert tab, and only when this
		// contract has none cached.
		if (historyType == Event.CATEGORY_ALERT_HISTORY && AccountParameters.getInstance().getAllSensorsPictures(contract.codeContrat()) == null) {
			loadSensorsPictures();
		}

		if (historyType == Event.CATEGORY_ALERT_HISTORY && AccountParameters.getInstance().getVideoEvents(contract.codeContrat()) == null) {
			loadVideoEvents();
		}

		// The instruction list views and their adapter are bound only in this tab, so
		// refreshContent must touch them only when historyType is the instruction category.
		if (historyType == Event.CATEGORY_INSTRUCTION) {
			instructionsRecycler = result.findViewById(R.id.instructions_recycler_view);
			instructionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
			instructionsRecycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
			activeInstructionLayout.setVisibility(View.VISIBLE);
			instructionsAdapter = new HistoryViewAdapter(getActivity(), this, actionClickListener, deleteClickListener, historyType);
			instructionsRecycler.setAdapter(instructionsAdapter);

			Button newInstructions = result.findViewById(R.id.b_instructions_new);
			newInstructions.setVisibility(View.VISIBLE);
			newInstructions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HistoryFragment.this.getActivity(), InstructionsActivity.class);
					intent.putExtra("contract", contract.convertToString());
					HistoryFragment.this.getActivity().startActivity(intent);
				}
			});

			// Skips the fetch when a request is already in flight or instructions are cached.
			if (null == temporaryInstructionsRequest && null == AccountParameters.getInstance().getInstructions(contract.codeContrat())) {
				loadTemporaryInstructions();
			}
		}

		// Shows the empty layout if nothing is cached yet.
		refreshContent();
		// The history request sent above is still pending, so keep the loading state shown.
		if (AccountParameters.getInstance().getEvents(contract.codeContrat()) == null)
			showLoading();
		return result;
	}

	@Override
	public void onDestroy() {
		// Notifies a pending instructions request that its fragment is going away.
		if (null != temporaryInstructionsRequest) {
			temporaryInstructionsRequest.activityDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		// Pairing this with onDetach stops preference changes from reaching the fragment once it
		// has left its activity.
		AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferencesListener);
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferencesListener);
		super.onDetach();
	}

	/**
	 * Switches to the loading state before sending the request; the reply is stored under the
	 * GetAlertHistory case.
	 */
	private void loadAlertHistory() {
		showLoading();
		((ApiInterface) getActivity()).getContractApi().getAlertHistory(contract.codeContrat(), AccountParameters.getInstance(), getActivity(), this);
	}

	private void respondToIntervention(boolean acceptPolicy, String contractCode) {
		// Recorded before sending, since the reply itself does not say which answer was given.
		interventionConfirmed = acceptPolicy;
		((ApiInterface) getActivity()).getContractApi().acceptIntervention(acceptPolicy, contractCode, AccountParameters.getInstance(), getActivity(), this);
	}

	private void loadSensorsPictures() {
		// Runs only for contracts flagged by isImageIRVideo.
		if (contract.isImageIRVideo()) {
			((ApiInterface) getActivity()).getSystemApi().getSensorsPictures(contract.codeContrat(), 1, AccountParameters.getInstance(), getActivity(), this);
		}
	}

	private void loadVideoEvents() {
		// Also fetches peripherals when none are cached, because refreshContent uses them to label
		// each video event with its camera's comment.
		if (contract.videoState() == 2) {
			((ApiInterface) getActivity()).getSystemApi().getVideoEvents(null, contract.prom(), null, null, getActivity(), this);

			if (AccountParameters.getInstance().getPeripherals(contract.codeContrat(), true) == null)
				((ApiInterface) getActivity()).getSystemApi().getPeripherals(contract.codeContrat(), getActivity(), this);
		}
	}

	private void loadTemporaryInstructions() {
		// Unlike the other loads, this request object is kept and started explicitly. The field
		// marks it pending until a callback clears it.
		temporaryInstructionsRequest = ((ApiInterface) getActivity()).getInstructionApi().getTemporaryInstructions(contract.codeContrat(), getActivity(), this);
		temporaryInstructionsRequest.execute(null, null, null);
	}

	/**
	 * Merges category events, sensor picture sets and video events into one history list. In the
	 * instruction tab it separately fills the instruction list and toggles its empty layout.
	 */
	private void refreshContent() {
		ArrayList<HistoryRowItem> items = new ArrayList<>();

		if (AccountParameters.getInstance().getEvents(contract.codeContrat()) != null) {
			for (Event event : AccountParameters.getInstance().getEvents(contract.codeContrat()))
				if (event.category() == historyType) {
					// The subtitle is the contract name followed by, for example, " - 05/03 à
					// 14h07".
					String text = contract.nameToDisplay() + " - " + dateFormat.format(event.alertDate());
					items.add(new HistoryRowItem(event.message(), text, event.details(), event.alertDate(), null, null, false, false, event.hasAction()));
				}
		}

		if (historyType == Event.CATEGORY_ALERT_HISTORY && AccountParameters.getInstance().getAllSensorsPictures(contract.codeContrat()) != null) {
			for (PictureSet set : AccountParameters.getInstance().getAllSensorsPictures(contract.codeContrat())) {
				ArrayList<Picture> pictures = set.picturesList();
				String text = contract.nameToDisplay() + " - " + dateFormat.format(set.triggerDate());
				// Each picture set becomes one row showing its first picture, so every set's list
				// must hold at least one picture.
				items.add(new HistoryRowItem(getString(R.string.layout_history_sensors_image_title), text, null, set.triggerDate(), pictures.get(0).picture(),
						getString(R.string.layout_history_sensors_description), true, false, false));
			}
		}

		if (historyType == Event.CATEGORY_ALERT_HISTORY && AccountParameters.getInstance().getVideoEvents(contract.codeContrat()) != null) {
			for (VideoEvent videoEvent : AccountParameters.getInstance().getVideoEvents(contract.codeContrat())) {
				String text = contract.nameToDisplay() + " - " + dateFormat.format(videoEvent.eventDate());

				Peripheral peripheral = AccountParameters.getInstance().getPeripheral(contract.codeContrat(), videoEvent.serialCamera());
				String eventCaptionSensor = "";
				// Stays empty when the camera is not among the cached peripherals, for instance
				// before GetPeripherals has answered. The title is then formatted with an empty
				// caption.
				if (peripheral != null)
					eventCaptionSensor = " - " + peripheral.comment();

				String title = String.format(getString(R.string.layout_history_video_event_title), eventCaptionSensor);
				items.add(new HistoryRowItem(title, text, videoEvent.eventDate(),
						getString(R.string.layout_history_video_event_description), videoEvent.videoUrl(), videoEvent.eventPictureUrl(), true));
			}
		}

		ArrayList<HistoryRowItem> instructionItems = new ArrayList<>();
		if (historyType == Event.CATEGORY_INSTRUCTION) {
			instructions = AccountParameters.getInstance().getInstructions(contract.codeContrat());
			if (instructions != null && instructions.size() > 0) {
				// Sorting fixes the row order, and the delete buttons rely on row positions
				// matching this list.
				Collections.sort(instructions);
				for (Instruction instruction : instructions) {
					// Each title embeds the start and end dates in the same day/month format.
					String title = String.format(getString(R.string.layout_history_page_instruction_row_title), dateFormat.format(instruction.dateDebut()), dateFormat.format(instruction.dateFin()));
					instructionItems.add(new HistoryRowItem(title, contract.nameToDisplay(), instruction.consigne(), instruction.dateDebut(), null, null, false, true, false));
				}

				instructionsEmptyLayout.setVisibility(View.GONE);
				instructionsAdapter.updateList(instructionItems);
				instructionsRecycler.setVisibility(View.VISIBLE);
			} else {
				instructionsEmptyLayout.setVisibility(View.VISIBLE);
				instructionsRecycler.setVisibility(View.GONE);
			}
		}

		setListViewContent(items);
	}

	/**
	 * Null and empty lists both lead to the empty state. Otherwise the rows are sorted by
	 * HistoryRowItem's ordering, whatever order the sources were merged in.
	 */
	public void setListViewContent(ArrayList<HistoryRowItem> listItems) {
		if (listItems == null || listItems.size() == 0)
			showEmpty();
		else {
			Collections.sort(listItems);
			historyAdapter.updateList(listItems);
			loadingView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			historyRecycler.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loading, list and empty are exclusive states, and each of these helpers sets all three
	 * views.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		historyRecycler.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	private void showEmpty() {
		loadingView.setVisibility(View.GONE);
		historyRecycler.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the alert empty text whatever the category.
	 */
	public void setErrorText() {
		emptyText.setText(R.string.layout_history_page_empty_alerts);
		showEmpty();
	}

	@Override
	public void requestDidFail(Exception exeption, String className, String methodName) {
		// Cleared before the isAdded check, so a failure that arrives after detach still allows a
		// later request.
		if ("GetTemporaryInstructions".equals(methodName))
			temporaryInstructionsRequest = null;
		if (isAdded()) {
			DialogUtil.showDefaultSystemErrorMessage(getActivity(), exeption);
			setErrorText();
		}
	}

	@Override
	public void requestDidFinish(BaseResponse baseResponse, String className, String methodName) {
		if ("GetTemporaryInstructions".equals(methodName))
			temporaryInstructionsRequest = null;
		if (isAdded()) {
			if (baseResponse.isSuccess()) {
				// Computed for every success but used only by the AcceptIntervention case.
				int message = interventionConfirmed ? R.string.message_display_secu_inter_confirm : R.string.message_display_secu_inter_cancel;
				switch (methodName) {
					case "GetAlertHistory":
						AccountParameters.getInstance().setEvents(contract.codeContrat(), ((EventsResponse) baseResponse).events());
						break;
					case "GetSensorsPictures":
						AccountParameters.getInstance().setSensorsPictures(contract.codeContrat(), ((PicturesSetResponse) baseResponse).getPictureSets());
						break;
					case "AcceptIntervention":
						DialogUtil.showMessage(getActivity(), null, getString(message), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								loadAlertHistory();
							}
						});
						// Returns without refreshContent; the history is reloaded only after the
						// user dismisses the dialog.
						return;
					case "GetTemporaryInstructions":
						AccountParameters.getInstance().setInstructions(contract.codeContrat(), ((InstructionsResponse) baseResponse).instructions());
						break;
					// Confirms the deletion, then reloads instructions on dismissal. Because this
					// case breaks rather than returns, refreshContent first runs with the
					// still-cached list.
					case "SetTemporaryInstruction":
						DialogUtil.showMessage(getActivity(), null, "Votre consigne temporaire est supprimée.", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								loadTemporaryInstructions();
							}
						});
						break;
					case "GetVideoEvents":
						AccountParameters.getInstance().setVideoEvents(contract.codeContrat(), ((VideoEventResponse) baseResponse).videoEvents());
						break;
					case "GetPeripherals":
						AccountParameters.getInstance().setPeripherals(contract.codeContrat(), ((PeripheralResponse) baseResponse).peripherals());
						break;
				}

				// Every case that writes to the cache ends here, so both lists are rebuilt from
				// the updated cache.
				refreshContent();
			} else {
				// An unsuccessful response shows the error dialog and replaces the list with the
				// empty state.
				DialogUtil.showRequestErrorMessage(getActivity(), className, methodName, baseResponse.getErrorCode());
				setErrorText();
			}
		}
	}

	@Override
	public void onImageClick(String declenchement) {
		// Opens the image screen for the given trigger value, passing the contract code and
		// display name along with it.
		Intent intent = new Intent(getActivity(), IrImageActivity.class);
		intent.putExtra("declenchement", declenchement);
		intent.putExtra("codeContract", contract.codeContrat());
		intent.putExtra("contractName", contract.nameToDisplay());
		getActivity().startActivity(intent);
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The button's tag carries the action code. ACTION_ACCEPT sends acceptance, and any
			// other value sends a refusal.
			boolean acceptPolicy = (int) view.getTag() == HistoryViewAdapter.ACTION_ACCEPT;
			respondToIntervention(acceptPolicy, contract.codeContrat());
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag is the row's position in instructions. The instruction is resent with the
			// same identifier, start date and text, but its end date set to the current time
			// formatted by AccountParameters.DATE_FORMATER, and the reply comes back through
			// requestDidFinish.
			int position = (int) view.getTag();
			Instruction instruction = instructions.get(position);

			((ApiInterface) getActivity()).getInstructionApi().setTemporaryInstructions(instruction.identifiant(), contract.codeContrat(),
					instruction.dateDebutAsFormatedString(), AccountParameters.DATE_FORMATER.format(new Date().getTime()),
					instruction.consigne(), 0, AccountParameters.getInstance(), getActivity(), HistoryFragment.this);
		}
	};
}

/*
 * Collects a contract code and an exchange code and asks the web account API to add that contract
 * to the signed-in account. OK checks the two fields in order and stops at the first empty one
 * with a message, and Cancel only clears both fields. The hosting Activity must implement
 * ApiInterface to supply the API, and this fragment receives the result as its RequestListener. On
 * success it logs an analytics event, sets the go-to-home flag and refreshes the contract info;
 * otherwise it shows the server's message.
 */
package com.taltatix.eclients.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.helpers.FirebaseLogEvent;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.BaseResponse;
import com.taltatix.eclients.model.parser.Request;

public class AddContractFragment extends Fragment implements Request.RequestListener {
    private EditText contractCodeEdit;
    private EditText exchangeCodeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_contract_fragment, container, false);
        contractCodeEdit = rootView.findViewById(R.id.contract_code_edit);
        exchangeCodeEdit = rootView.findViewById(R.id.exchange_code_edit);

        Button cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractCodeEdit.setText(null);
                exchangeCodeEdit.setText(null);
            }
        });

        Button okButton = rootView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contractCodeEdit.getText().length() == 0) {
                    DialogUtil.showMessage(getActivity(), "Votre code contrat", "Information obligatoire.");
                    return;
                }

                if (exchangeCodeEdit.getText().length() == 0) {
                    DialogUtil.showMessage(getActivity(), "Votre code confidentiel d\'échange", "Information obligatoire.");
                    return;
                }

                // If the host Activity does not implement ApiInterface, the cast throws and the
                // exception is only printed, so nothing is sent and no message appears.
                try {
                    ((ApiInterface)getActivity()).getWebAccountApi().addContract(contractCodeEdit.getText().toString(), exchangeCodeEdit.getText().toString(),
                            AccountParameters.getInstance(), getActivity(), AddContractFragment.this);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
        return rootView;
    }

    @Override
    public void requestDidFail(Exception error, String reqCode, String inMethod) { DialogUtil.showDefaultSystemErrorMessage(getActivity(), error); }

    @Override
    public void requestDidFinish(BaseResponse baseResponse, String reqCode, String inMethod) {
        // Only a success flag from the server triggers the logging, the go-to-home flag and the
        // contract refresh; any other answer shows the server's own message text.
        if (baseResponse.isSuccess()) {
            FirebaseLogEvent.logEvent(getActivity(), FirebaseLogEvent.ADD_CONTRACT);
            AccountParameters.getInstance().setGoToHomePage(true);
            AccountParameters.getInstance().updateInfoContrat(getActivity(), false);
        } else
            DialogUtil.showMessage(getActivity(), baseResponse.getMessage());
    }

}

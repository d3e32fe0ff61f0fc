/*
 * Shows a picker of contract codes and draws a QR code for the selected one. onCreateView inflates
 * the layout and fills the picker through updateContracts, which reads contracts from the
 * AccountParameters singleton. The preference listener, registered in onAttach and removed in
 * onDetach, reruns updateContracts whenever the "lastUpdate" key changes. Picker value 0 is a
 * placeholder that hides the image, and value n encodes the membership URL of contractCodes[n-1]
 * as a 300x300 bitmap.
 */
package com.taltatix.eclients.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.DialogUtil;
import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.Contract;
import com.taltatix.eclients.model.parser.ContractsResponse;
import com.taltatix.eclients.model.parser.Request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class MembershipQrcodeFragment extends Fragment implements NumberPicker.OnValueChangeListener {

    /**
     * Holds the codes in picker order, shifted by one: picker value v (v >= 1) selects
     * contractCodes.get(v - 1).
     */
    private ArrayList<String> contractCodes;
    private NumberPicker contractPicker;
    private ImageView qrImage;

    /**
     * Kept in a field so the same instance is registered and unregistered; only the "lastUpdate"
     * key triggers a refresh.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
            if (key.equals("lastUpdate")) {
                updateContracts();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.membership_qrcode_fragment, container, false);
        qrImage = (ImageView) v.findViewById(R.id.imageView1);

        // Must exist before updateContracts runs, because that method clears and refills it.
        contractCodes = new ArrayList<>();
        //Picker
        contractPicker = v.findViewById(R.id.contracts_spinner);

        updateContracts();

        return v;
    }

    /**
     * Rebuilds the picker from the current contracts. For example, codes [A, B] give displayed
     * values [placeholder, A, B] with range 0..2.
     */
    public void updateContracts() {
        ContractsResponse contractsResponse = AccountParameters.getInstance().getContracts();
        // With no contracts, only the placeholder is shown and an error dialog is raised. The
        // range is reduced to the placeholder; the listener and contractCodes are left as they were.
        if (contractsResponse == null) {
            String[] valueSet = new String[1];
            valueSet[0] = getString(R.string.layout_membership_select);

            contractPicker.setMaxValue(0);
            contractPicker.setDisplayedValues(valueSet);

            DialogUtil.showMessage(getActivity(), getString(R.string.dialog_error_contract));
            return;
        }

        // Rebuild the list so a refresh does not duplicate the entries
        contractCodes.clear();
        for (Contract contract : contractsResponse.getContractsN()) {
            contractCodes.add(contract.codeContrat());
        }

        // One extra slot for the placeholder, so the array length equals the picker range max -
        // min + 1.
        String[] valueSet = new String[contractCodes.size() + 1];
        valueSet[0] = getString(R.string.layout_membership_select);

        for (int i = 0; i < contractCodes.size(); i++) {
            valueSet[i + 1] =  contractCodes.get(i);
        }

        // Clearing the old array first lets the range change without the picker reading the
        // previous, possibly shorter array.
        contractPicker.setDisplayedValues(null);

        contractPicker.setMinValue(0);
        contractPicker.setMaxValue(contractCodes.size());
        // Set after the new max so the array length matches the range.
        contractPicker.setDisplayedValues(valueSet);
        contractPicker.setOnValueChangedListener(this);
        contractPicker.setWrapSelectorWheel(true);
    }

    @Override
    public void onAttach(Context context) {
        // Paired with the unregister in onDetach, so updates stop reaching a detached fragment.
        AccountParameters.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        AccountParameters.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDetach();
    }

    /**
     * The declared UnsupportedEncodingException comes from Request.membershipUrl and is caught in
     * onValueChange.
     */
    private String buildMembershipUrl(String contractCode) throws UnsupportedEncodingException {
        return Request.membershipUrl(contractCode);
    }

    private void showQrCode(String text) {
        // The requested QR size in pixels, used for both width and height.
        int smallerDimension = 300;
        try {
            Bitmap bitmap = encodeQrCode(text, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null text or when the writer rejects its arguments. Otherwise each set
     * module becomes a pixel of ARGB color 0xFF19BE64 and each unset module becomes white.
     */
    private Bitmap encodeQrCode(String str, com.google.zxing.BarcodeFormat barcodeFormat, int img_width, int img_height) throws WriterException {
        Bitmap bitmap = null;

        if (str == null)
            return bitmap;

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Makes the writer encode non-ASCII characters in the text as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            matrix = multiFormatWriter.encode(str, barcodeFormat, img_width, img_height, hints);
        } catch (IllegalArgumentException e) {
            return bitmap;
        }

        // Uses the matrix's own size rather than the requested one, so the pixel array matches
        // what the writer produced.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Row-major layout: with w = 300, the pixel at x = 5, y = 2 lands at index 605.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? 0xFF19BE64 : Color.WHITE;
            }
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-major fill above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        // i1 is the new picker value and 0 is the placeholder. With codes [A, B], value 2 encodes
        // B's URL.
        if (i1 == 0) {
            qrImage.setVisibility(View.GONE);
        } else {
            qrImage.setVisibility(View.VISIBLE);
            try {
                String code = buildMembershipUrl(contractCodes.get(i1 -1));
                showQrCode(code);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}

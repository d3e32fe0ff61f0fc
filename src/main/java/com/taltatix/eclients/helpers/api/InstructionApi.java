/*
 * Reads and sets temporary instructions on a contract through Requests under CLASS_INSTRUCTION.
 * setTemporaryInstructions executes its request right away. getTemporaryInstructions only builds
 * and returns its request, so the caller must execute it.
 */
package com.taltatix.eclients.helpers.api;

import android.app.Activity;

import com.taltatix.eclients.model.AccountParameters;
import com.taltatix.eclients.model.parser.InstructionsResponse;
import com.taltatix.eclients.model.parser.Request;
import com.taltatix.eclients.model.parser.Request.RequestListener;

import java.util.HashMap;

public class InstructionApi {
    // Class name
    public static final String CLASS_INSTRUCTION = "Instruction";
    // Command name
    public static final String COMMAND_GETTEMPINSTRUCTION = "GetTemporaryInstructions";
    public static final String COMMAND_SETTEMPINSTRUCTION = "SetTemporaryInstruction";


    /**
     * The dates are sent as the strings given, with no parsing or format check. The instruction id
     * and type are sent as integers, and the stored device id is added.
     */
    public void setTemporaryInstructions(int instruction, String contract, String startDate, String endDate, String text, int type, AccountParameters parameters, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("contract", contract);
        args.put("instructionId", instruction);
        args.put("instructionType", type);
        args.put("startDate", startDate);
        args.put("endDate", endDate);
        args.put("instruction", text);
        args.put("deviceId", parameters.getDeviceId());

        Request request = new Request(CLASS_INSTRUCTION, COMMAND_SETTEMPINSTRUCTION, args, activity);
        request.setListener(listener);

        request.execute(null, null, null);
    }

    /**
     * Sends only the contract, with no device id, and the response is parsed into an
     * InstructionsResponse.
     */
    public Request getTemporaryInstructions(String contract, Activity activity, RequestListener listener) {

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("contract", contract);

        Request request = new Request(CLASS_INSTRUCTION, COMMAND_GETTEMPINSTRUCTION, args, activity, new InstructionsResponse());
        request.setListener(listener);
        // The request is returned without execute being called, so nothing is sent until the
        // caller executes it.
        return request;
    }
}

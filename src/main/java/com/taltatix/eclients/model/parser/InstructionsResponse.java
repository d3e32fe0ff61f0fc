/*
 * Turns the "instructions" array inside the Result object into Instruction wrappers. The list is
 * built once, cached, and kept in array order without sorting.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructionsResponse extends BaseResponse {

    /**
     * Null means not built yet. After the first call, the same list is returned even if the JSON
     * changes.
     */
    private ArrayList<Instruction> instructions = null;

    public InstructionsResponse()  {

    }

    /**
     * A missing Result or a missing "instructions" key gives an empty list. An element that is not
     * an object prints the exception and keeps the instructions built so far.
     */
    public ArrayList<Instruction> instructions() {
        if(instructions != null)
            return instructions;

        BaseResponse response = new BaseResponse();
        response.setJsonObject(getResultAsObject());

        try {
            instructions = new ArrayList<Instruction>();
            if (response.hasEntry("instructions")) {
                JSONArray elements = response.getArray("instructions");

                if(elements==null)
                    return instructions;

                for (int i = 0; i < elements.length() ; i++) {
                    JSONObject obj = elements.getJSONObject(i);
                    Instruction instruction = new Instruction();
                    instruction.setJsonObject(obj);

                    instructions.add(instruction);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instructions;
    }

}

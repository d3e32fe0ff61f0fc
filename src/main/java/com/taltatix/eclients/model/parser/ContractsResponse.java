/*
 * Builds the sorted list of Contract wrappers from the top-level "contracts" array, not from
 * Result. Over that list it finds a contract by code, picks a refresh interval, filters by
 * contract state and by the video-only flag, and decides geofence permission. The list is built
 * once and cached. moveContract reorders the cached list, so later calls return the moved order
 * and no new sort is done.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractsResponse extends BaseResponse {

	private ArrayList<Contract> contracts = null;

	public ContractsResponse(JSONObject jsonObject) {
		if(jsonObject != null)
			setJsonObject(jsonObject);
	}

	/**
	 * The sort runs only on the first build. If an element is not an object, the partial list is
	 * dropped and an empty one is cached.
	 */
	public ArrayList<Contract> contracts() {
		if(contracts != null)
			return contracts;

		try {
			contracts = new ArrayList<Contract>();
			if (hasEntry("contracts")) {
				JSONArray contractArray = getArray("contracts");

				if(contractArray==null)
					return contracts;

				for (int i = 0; i < contractArray.length() ; i++) {
					JSONObject contract = contractArray.getJSONObject(i);
					Contract c = new Contract();
					c.setJsonObject(contract);

					contracts.add(c);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			contracts = new ArrayList<Contract>();
		}

		Collections.sort(contracts);

		return contracts;
	}

	public Contract getContract(String codeContrat) {
		for(Contract c : contracts()) {
			if(c.codeContrat().equals(codeContrat)) {
				return c;
			}
		}

		return null;
	}

	/**
	 * Returns 60000 as soon as any contract has ACS option 1, AIS option 3, or system state 3 or
	 * 4, and returns 0 otherwise. For example, a single contract in system state 4 gives 60000.
	 */
	public long checkRefreshTimer() {
		for(Contract c : contracts()) {
			if (c.optionACS() == 1 || c.optionAIS() == 3 || c.etatSystem() == 3 || c.etatSystem() == 4) {
				return 60000;
			}
		}

		return 0;
	}

	/**
	 * Keeps contracts whose state is "N" and which are not video-only, in the cached list's order.
	 */
	public ArrayList<Contract> getContractsN() {
		ArrayList<Contract> aContracts = contracts();
		ArrayList<Contract> contractsN = new ArrayList<Contract>();
		if (aContracts != null) {
			for (Contract c : aContracts) {
				if (c.etatContrat().equals("N")) {
                    if (!c.videoOnly()) {
				    	contractsN.add(c);
                    }
				}
			}
		}

		return contractsN;
	}

	public boolean hasContractN() {
		return (getContractsN().size()>0);
	}

	public boolean hasContractVDS() {
		ArrayList<Contract> aContracts = contracts();
		ArrayList<Contract> contractsVDS = new ArrayList<Contract>();
 		for (Contract c : aContracts) {
			if (c.videoOnly()) {
				contractsVDS.add(c);
			}
		}

		return (contractsVDS.size()>0);
	}

	/**
	 * Both positions index the cached list, and toPosition applies after the removal. For example,
	 * moving 0 to 2 in [A,B,C] gives [B,C,A].
	 */
	public void moveContract(int fromPosition, int toPosition) {
		Contract c = contracts().get(fromPosition);
		contracts().remove(fromPosition);
		contracts().add(toPosition, c);
	}
	
	/**
	 * True when any contract has AIS option 2 and is not battery-only.
	 */
	public boolean allowGeofence() {
	    for( Contract c : contracts()) {
            if(c.optionAIS() == 2 && !c.isBatteryOnly())
                return true;
        }
        return false;
    }

}

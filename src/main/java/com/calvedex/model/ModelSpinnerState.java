package com.calvedex.model;

import java.util.ArrayList;

/**
 * Dynamic object to store State detail
 */
public class ModelSpinnerState {
    private String state_id, state_name;
    /**
     * Only the three-argument constructor sets this field.
     */
    private ArrayList<ModelSpinnerDistrict> districtsList;

    /**
     * Constructor to initialize detail of state
     * @param state_id
     * @param state_name
     */
    public ModelSpinnerState(String state_id, String state_name) {
        // This constructor leaves districtsList null, so getDistrictsList returns null for such a
        // state.
        this.state_id = state_id;
        this.state_name = state_name;
    }

    /**
     * Constructor to initialize details of state with list of district
     * @param state_id
     * @param state_name
     * @param districtsList
     */
    public ModelSpinnerState(String state_id, String state_name, ArrayList<ModelSpinnerDistrict> districtsList) {
        this.state_id = state_id;
        this.state_name = state_name;
        this.districtsList = districtsList;
    }

    /**
     * method return state id
     * @return
     */
    public String getState_id() {
        return state_id;
    }

    /**
     * method return state name
     * @return
     */
    public String getState_name() {
        return state_name;
    }

    /**
     * method return district list
     * @return
     */
    public ArrayList<ModelSpinnerDistrict> getDistrictsList() {
        // Returns the stored list itself, not a copy.
        return districtsList;
    }

    @Override
    public String toString() {
        // Returns only the name, which is the text a spinner adapter shows.
        return state_name;
    }
}

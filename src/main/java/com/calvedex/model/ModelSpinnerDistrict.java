package com.calvedex.model;

import java.util.ArrayList;

/**
 * Dynamic object to store district and taluka detail
 */
public class ModelSpinnerDistrict {
    private String district_id, district_name;
   /**
    * Held by reference. The getter returns the same list, so changes made through it show up in
    * this district.
    */
   private ArrayList<ModelSpinnerTaluka> talukaList;

    /**
     * Constructor to initialize details of district
     * @param district_id
     * @param district_name
     * @param talukaList
     */
    public ModelSpinnerDistrict(String district_id, String district_name, ArrayList<ModelSpinnerTaluka> talukaList) {
        // No copy is made; the caller's taluka list is kept as is.
        this.district_id = district_id;
        this.district_name = district_name;
        this.talukaList = talukaList;
    }

    /**
     * Method return arraylist of taluka
     * @return
     */
    public ArrayList<ModelSpinnerTaluka> getTalukaList() {
        return talukaList;
    }

    /**
     * Method return district id
     * @return
     */
    public String getDistrict_id() {
        return district_id;
    }

    /**
     * Method return district name
     * @return
     */
    public String getDistrict_name() {
        return district_name;
    }

    //Display district name in spinner
    @Override
    public String toString() {
        return district_name;
    }
}

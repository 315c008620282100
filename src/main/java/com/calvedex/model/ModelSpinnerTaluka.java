package com.calvedex.model;

/**
 * Dynamic object for Store details about taluka
 */
public class ModelSpinnerTaluka
{
    /**
     * Private with no setters, so the values are fixed at construction.
     */
    private String taluka_id, taluka_name;

    /**
     * Constructor with taluka id and taluka name
     * @param taluka_id
     * @param taluka_name
     */
    public ModelSpinnerTaluka(String taluka_id, String taluka_name) {
        this.taluka_id = taluka_id;
        this.taluka_name = taluka_name;
    }

    /**
     * Method return taluka id
     * @return
     */
    public String getTaluka_id() {
        return taluka_id;
    }

    /**
     * Method return taluka name
     * @return
     */
    public String getTaluka_name() {
        return taluka_name;
    }

    @Override
    public String toString() {
        // Returns only the name, which is the text a spinner adapter shows.
        return taluka_name;
    }
}

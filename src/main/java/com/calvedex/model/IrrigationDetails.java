package com.calvedex.model;

/**
 * Dynamic object to store details of irrigation
 */
public class IrrigationDetails
{
    /**
     * No setters, so the id and the name are fixed once the object is constructed.
     */
    String fld_id, fld_irrigation_name;

    /**
     * Constructor to initialize irrigation id and its name
     * @param fld_id
     * @param fld_irrigation_name
     */
    public IrrigationDetails(String fld_id, String fld_irrigation_name) {
        this.fld_id = fld_id;
        this.fld_irrigation_name = fld_irrigation_name;
    }

    /**
     * return irrigation id
     * @return
     */
    public String getFld_id() {
        return fld_id;
    }


    /**
     * return irrigation name
     * @return
     */
    public String getFld_irrigation_name() {
        return fld_irrigation_name;
    }

    /**
     * return irrigation name as string
     * @return
     */
    @Override
    public String toString() {
        // Returns only the name, which is the text an ArrayAdapter shows for each item.
        return fld_irrigation_name;
    }
}

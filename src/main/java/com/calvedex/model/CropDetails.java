package com.calvedex.model;

/**
 * Dynamic object to store details of crop
 */
public class CropDetails {
    /**
     * No setters, so the id and the name are fixed at construction.
     */
    String fld_crop_id,fld_crop_name;

    /**
     * Constructor to initialize fld_crop_id and its fld_crop_name
     * @param fld_crop_id
     * @param fld_crop_name
     */
    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }

    /**
     * method return crop id
     * @return
     */
    public String getFld_crop_id() {
        return fld_crop_id;
    }

    /**
     * method return crop name
     * @return
     */
    public String getFld_crop_name() {
        return fld_crop_name;
    }

    /**
     * return crop name as string
     * @return
     */
    @Override
    public String toString() {
        // Returns only the name, which is the text an ArrayAdapter shows for each item.
        return fld_crop_name;
    }
}

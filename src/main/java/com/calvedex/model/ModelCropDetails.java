/*
 * Holds one crop entry as plain values: crop id, acreage, an fld_id value, the product used,
 * product id and name, a newCrop text, and three int selection positions. Every field is exposed
 * through a plain getter and setter, with no validation or derived values. The constructor sets
 * every field except fld_product_name.
 */
package com.calvedex.model;

/**
 * Model to store Crop details like selected crop position, irrigation, product name and detail, acreage etc
 */
public class ModelCropDetails {
    String fld_crop_id,fld_acre,fld_id,fld_product_used,fld_product_id,fld_product_name;
    /**
     * These positions are stored as given, with no range checks, so a caller using them as indexes
     * must check them against its own lists.
     */
    int selectedCropPosition,selectedIrrigationPosition,selectedProductPosition;
    String newCrop;

    public String getNewCrop() {
        return newCrop;
    }

    public void setNewCrop(String newCrop) {
        this.newCrop = newCrop;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    /**
     * This setter is the only way to set the product name, because the constructor does not take
     * one; until it is called the getter returns null.
     */
    public void setFld_product_name(String fld_product_name) {
        this.fld_product_name = fld_product_name;
    }

    public int getSelectedProductPosition() {
        return selectedProductPosition;
    }

    public void setSelectedProductPosition(int selectedProductPosition) {
        this.selectedProductPosition = selectedProductPosition;
    }

    public void setFld_product_used(String fld_product_used) {
        this.fld_product_used = fld_product_used;
    }

    public void setFld_product_id(String fld_product_id) {
        this.fld_product_id = fld_product_id;
    }

    public String getFld_product_used() {
        return fld_product_used;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public void setFld_crop_id(String fld_crop_id) {
        this.fld_crop_id = fld_crop_id;
    }

    public String getFld_acre() {
        return fld_acre;
    }

    public void setFld_acre(String fld_acre) {
        this.fld_acre = fld_acre;
    }

    public String getFld_id() {
        return fld_id;
    }

    public void setFld_id(String fld_id) {
        this.fld_id = fld_id;
    }

    public int getSelectedCropPosition() {
        return selectedCropPosition;
    }

    public void setSelectedCropPosition(int selectedCropPosition) {
        this.selectedCropPosition = selectedCropPosition;
    }

    public int getSelectedIrrigationPosition() {
        return selectedIrrigationPosition;
    }

    public void setSelectedIrrigationPosition(int selectedIrrigationPosition) {
        this.selectedIrrigationPosition = selectedIrrigationPosition;
    }

    /**
     * constructor to initialize model object
     * @param fld_crop_id
     * @param fld_acre
     * @param fld_id
     * @param selectedCropPosition
     * @param selectedIrrigationPosition
     * @param fld_product_used
     * @param fld_product_id
     * @param selectedProductPosition
     * @param newCrop
     */
    public ModelCropDetails(String fld_crop_id, String fld_acre, String fld_id, int selectedCropPosition, int selectedIrrigationPosition,String fld_product_used,String fld_product_id,int selectedProductPosition,String newCrop) {
        // Each argument is assigned straight to its field; nothing is trimmed, defaulted or
        // copied, so null strings stay null.
        this.fld_crop_id = fld_crop_id;
        this.fld_acre = fld_acre;
        this.fld_id = fld_id;
        this.selectedCropPosition = selectedCropPosition;
        this.selectedIrrigationPosition = selectedIrrigationPosition;
        this.selectedProductPosition=selectedProductPosition;
        this.fld_product_used=fld_product_used;
        this.fld_product_id=fld_product_id;
        this.newCrop=newCrop;
    }



}

package com.calvedex.model;

/**
 * Dynamic object to store product detail like product name, dosage,contents etc
 */
public class ProductDetails
{
    /**
     * fld_product_short_details is declared further down. fld_product_technical_details is set
     * only through its setter, never by a constructor.
     */
    String fld_product_id,fld_product_name,fld_product_path,fld_product_technical_details,fld_product_contents,fld_product_dosage;
    /**
     * Leaves every field null. The response parser fills in fields with the setters afterwards.
     */
    public ProductDetails() {
    }

    /**
     * Constructor to initialize product id with product name
     * @param fld_product_id
     * @param fld_product_name
     */
    public ProductDetails(String fld_product_id, String fld_product_name) {
        // Only the id and the name are set; every other field stays null.
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    /**
     * method to initialize product id with name,path,content,dosage and its details
     * @param fld_product_id
     * @param fld_product_name
     * @param fld_product_path
     * @param fld_product_contents
     * @param fld_product_dosage
     * @param fld_product_short_details
     */
    public ProductDetails(String fld_product_id, String fld_product_name, String fld_product_path,
                          String fld_product_contents, String fld_product_dosage,String fld_product_short_details) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details=fld_product_short_details;
    }


    /**
     * No setter exists for this field, so it is non-null only when the six-argument constructor
     * received a non-null value.
     */
    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    String fld_product_short_details;

    /**
     * Returns String representation of Product
     *
     * @return
     */
    @Override
    public String toString() {
        // Returns only the name, so adapters that use toString display just the name.
        return fld_product_name;
    }

    /**
     * Returns product id
     *
     * @return
     */
    public String getFld_product_id() {
        return fld_product_id;
    }

    /**
     * Returns product name
     *
     * @return
     */
    public String getFld_product_name() {
        return fld_product_name;
    }


    /**
     * set product id
     */
    public void setFld_product_id(String fld_product_id) {
        this.fld_product_id = fld_product_id;
    }

    /**
     * set product name
     */
    public void setFld_product_name(String fld_product_name) {
        this.fld_product_name = fld_product_name;
    }


    public String getFld_product_path() {
        return fld_product_path;
    }

    public void setFld_product_path(String fld_product_path) {
        this.fld_product_path = fld_product_path;
    }

    public String getFld_product_technical_details() {
        return fld_product_technical_details;
    }

    public void setFld_product_technical_details(String fld_product_technical_details) {
        this.fld_product_technical_details = fld_product_technical_details;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public void setFld_product_contents(String fld_product_contents) {
        this.fld_product_contents = fld_product_contents;
    }

    public String getFld_product_dosage() {
        return fld_product_dosage;
    }

    public void setFld_product_dosage(String fld_product_dosage) {
        this.fld_product_dosage = fld_product_dosage;
    }
}

package com.calvedex.model;

/**
 * Dynamic object to store person category detail
 */
public class PersonCategory
{
    /**
     * No setters, so both values are fixed once the object is constructed.
     */
    String fld_category_id, fld_category_name;

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    @Override
    public String toString() {
        // Returns only the name, which is the text an ArrayAdapter shows for each item.
        return fld_category_name;
    }

    /**
     * Constructor to initialize category details
     * @param fld_category_id
     * @param fld_category_name
     */
    public PersonCategory(String fld_category_id, String fld_category_name) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
    }
}

package com.calvedex.model;

import java.util.ArrayList;

/**
 * Dynamic Object ProductCategory to store  name, path and a list of products  with category_id as unique
 */
public class ProductCategory
{
    String fld_category_name,fld_category_path,fld_category_id;
    /**
     * Held by reference. getProduct returns the same list, so changes made through it affect this
     * category.
     */
    private ArrayList<ProductDetails> product;

    /**
     * Method to initialize Product category object with category id
     * @param fld_category_id
     * @param fld_category_name
     * @param fld_category_path
     * @param product
     */
    public ProductCategory(String fld_category_id, String fld_category_name, String fld_category_path, ArrayList<ProductDetails> product) {
        // The parameter order (id, name, path) differs from the field declaration order. The list
        // is stored without copying.
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.fld_category_id = fld_category_id;
        this.product = product;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public ArrayList<ProductDetails> getProduct() {
        return product;
    }
}

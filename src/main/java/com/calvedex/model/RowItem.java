package com.calvedex.model;

/**
 *
 * Dynamic object used to store product_name, description and its image
 */
public class RowItem {
    /**
     * Fields to store ImageId, Product_Name and Product_Description
     */
    int ImageId;
    /**
     * Until the setters run, both strings are null and ImageId is 0.
     */
    String Product_Name;
    String Product_Description;

    /**
     * Method to set Image id
     * @param imageId
     */
    public void setImageId(int imageId) {
        ImageId = imageId;
    }

    /**
     * Method to return the value of integer ImageId
     * @return
     */
    public int getImageId()
    {
        return ImageId;
    }

    public void setProduct_Name(String product_Name) {
        Product_Name = product_Name;
    }

    public void setProduct_Description(String product_Description) {
        Product_Description = product_Description;
    }

    public String getProduct_Name() {
        return Product_Name;
    }

    public String getProduct_Description() {
        return Product_Description;
    }
}

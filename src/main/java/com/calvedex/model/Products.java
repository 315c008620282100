package com.calvedex.model;

/**
 * Dynamic object to store details of product like image,title,contents,dosage and benefits of product
 */
public class Products
{
    /**
     * image holds an int resource id as passed in; no lookup happens in this class.
     */
    int image;
    String product_name,technical_details,contents,mode_of_application,application,compatibility;
    /**
     * The arrays are stored by reference, so later changes to the caller's arrays show through
     * here.
     */
    String dosage[],benefites[];
    /**
     * Nothing in this class assigns youtubelink, mode_of_application, application or
     * compatibility, so their getters return null unless another class in the package sets them.
     */
    String youtubelink[];

    /**
     * Sets only contents; every other field keeps its default value.
     */
    public Products(String contents) {
        this.contents = contents;

    }

    public String[] getBenefites() {
        return benefites;
    }

    public int getImage() {
        return image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getTechnical_details() {
        return technical_details;
    }

    public String getMode_of_application() {
        return mode_of_application;
    }

    public String getApplication() {
        return application;
    }

    public String getCompatibility() {
        return compatibility;
    }

    /**
     * Constructor to initialize data of products like image, title and benefits
     * @param image
     * @param product_name
     * @param benefites
     */
    public Products(int image, String product_name, String[] benefites) {
        // contents, technical_details and dosage stay null with this constructor.
        this.image = image;
        this.product_name = product_name;
        this.benefites = benefites;
    }

    /**
     * second Constructor to initialize data of products like image, title, technical details, contents and dosage
     * @param image
     * @param product_name
     * @param technical_details
     * @param contents
     * @param dosage
     */
    public Products(int image, String product_name, String technical_details, String contents, String[] dosage) {
        // benefites stays null with this constructor, so getBenefites returns null.
        this.image = image;
        this.product_name = product_name;
        this.technical_details=technical_details;
        this.contents = contents;
        this.dosage = dosage;

    }

    public String[] getYoutubelink() {
        return youtubelink;
    }


}

package com.calvedex.model;

/**
 * Dynamic object to store details of dealer or outlet
 */
public class ModelSpinnerDealer {
    /**
     * Private with no setters, so the values are fixed once the object is constructed.
     */
    private String fld_outlet_id,fld_outlet_person,fld_outlet_name,fld_outlet_city;

    /**
     * Constructor to initialize outlet details with id,person name etc
     */
    public ModelSpinnerDealer(String fld_outlet_id, String fld_outlet_person, String fld_outlet_name, String fld_outlet_city) {
        this.fld_outlet_id = fld_outlet_id;
        this.fld_outlet_person = fld_outlet_person;
        this.fld_outlet_name = fld_outlet_name;
        this.fld_outlet_city = fld_outlet_city;
    }

    /**
     * method return outlet id
     * @return
     */
    public String getFld_outlet_id() {
        return fld_outlet_id;
    }

    /**
     * method return outlet person name
     * @return
     */
    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    /**
     * method return outlet  name
     * @return
     */
    public String getFld_outlet_name() {
        return fld_outlet_name;
    }


    /**
     * method return outlet city name
     * @return
     */
    public String getFld_outlet_city() {
        return fld_outlet_city;
    }

    @Override
    public String toString() {
        // An empty outlet name shows the person alone. Otherwise it shows both, for example person
        // "P" with name "Shop" gives "P (Shop)". A null outlet name throws, because equals is
        // called on it.
        return (fld_outlet_name.equals(""))?fld_outlet_person:fld_outlet_person+" ("+fld_outlet_name+")";
    }
}

/*
 * Holds one child record as plain mutable fields: active, allergy, diner and chat flags, free-text
 * observation strings, names, gender, a guest code, an id, timestamps, a picture and a resource
 * URI. The single constructor sets every field, and each field has a getter and setter that store
 * and return the value unchanged, with no checks or conversions. APIChildren keeps a list of these
 * records next to an APIMeta.
 */
package com.dalvotro.android.classes;

public class APIChild {

    private boolean active;
    private boolean allergies;
    private String allergies_observations;
    /**
     * Birth date and the created and modified timestamps are kept as raw strings; nothing in this
     * class parses them or checks their format, so callers must do any date handling themselves.
     */
    private String birth_date;
    private String created;
    private boolean diner;
    private String first_name;
    private String gender;
    private String guest_code;
    /**
     * The id is a boxed Integer, unlike the primitive flags, so it can be null and getId may then
     * return null; unboxing that result into an int would throw a NullPointerException.
     */
    private Integer id;
    private String last_name;
    private String modified;
    private String observations;
    private String parents_observations;
    private String picture;
    private String resource_uri;
    private boolean use_chat;

    /**
     * The parameter order differs from the field order: use_chat comes right after
     * parents_observations and before picture and resource_uri. Callers must follow this parameter
     * list, not the field list. Several neighbouring parameters are plain Strings, such as
     * first_name, gender and guest_code, or picture and resource_uri, so passing two of them in
     * the wrong order still compiles and silently stores each value in the other field.
     */
    public APIChild(boolean active, boolean allergies, String allergies_observations,
                    String birth_date, String created, boolean diner, String first_name,
                    String gender, String guest_code, Integer id, String last_name,
                    String modified, String observations, String parents_observations,
                    boolean use_chat, String picture, String resource_uri) {
        this.active = active;
        this.allergies = allergies;
        this.allergies_observations = allergies_observations;
        this.birth_date = birth_date;
        this.created = created;
        this.diner = diner;
        this.first_name = first_name;
        this.gender = gender;
        this.guest_code = guest_code;
        this.id = id;
        this.last_name = last_name;
        this.modified = modified;
        this.observations = observations;
        this.parents_observations = parents_observations;
        this.use_chat = use_chat;
        this.picture = picture;
        this.resource_uri = resource_uri;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAllergies() {
        return allergies;
    }

    public void setAllergies(boolean allergies) {
        this.allergies = allergies;
    }

    public String getAllergies_observations() {
        return allergies_observations;
    }

    public void setAllergies_observations(String allergies_observations) {
        this.allergies_observations = allergies_observations;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isDiner() {
        return diner;
    }

    public void setDiner(boolean diner) {
        this.diner = diner;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGuest_code() {
        return guest_code;
    }

    public void setGuest_code(String guest_code) {
        this.guest_code = guest_code;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getParents_observations() {
        return parents_observations;
    }

    public void setParents_observations(String parents_observations) {
        this.parents_observations = parents_observations;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public void setResource_uri(String resource_uri) {
        this.resource_uri = resource_uri;
    }

    public boolean isUse_chat() {
        return use_chat;
    }

    public void setUse_chat(boolean use_chat) {
        this.use_chat = use_chat;
    }
}

/*
 * Request body for answering a network request: the person's id and whether the request is
 * accepted or rejected. It is serialized with Gson and printed through commons-lang
 * ToStringBuilder.
 */
package com.mivirel.events.models.RequestModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RequestModels implements Serializable {

    /**
     * Static, so Gson leaves it out of the JSON; it only versions Java serialization.
     */
    private final static long serialVersionUID = 956700867533719005L;
    @SerializedName("personID")
    @Expose
    private String personID;
    @SerializedName("requestType")
    @Expose
    private String requestType;

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    @Override
    public String toString() {
        // Default ToStringBuilder style gives the full class name and hash, then
        // [personID=7,requestType=Accept] for those values.
        return new ToStringBuilder(this).append("personID", personID).append("requestType", requestType).toString();
    }

}

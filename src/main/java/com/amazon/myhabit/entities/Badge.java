/*
 * Badge kinds. The JSON value "prime" maps to Prime through Gson.
 */
package com.amazon.myhabit.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum Badge implements Serializable {

    @SerializedName("prime")
    Prime;
}

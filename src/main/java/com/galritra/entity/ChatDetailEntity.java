/*
 * Serializable pairing of a Login with an integer type code; the type is 0 when the empty
 * constructor is used.
 */
package com.galritra.entity;

import java.io.Serializable;

public class ChatDetailEntity implements Serializable {

    private static final long serialVersionUID = -148538571545L;

	public Login mLogin;
    public int mType=0;

    public ChatDetailEntity(){};

    public ChatDetailEntity(Login login , int type){
        mLogin=login;
        mType=type;
    }
}

package com.galritra.entity.chat;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The three-party chat room of a product or hall: buyer, seller and helper. isNew is true when
 * the server has just created the room. noCanSay holds the uids muted in the room.
 */
public class ProductChat implements Serializable {

    private static final long serialVersionUID = 1L;

    public String rooomId;
    public boolean isNew;
    public String buyerId;
    public String salerId;
    public String helperId;
    public Set<Integer> noCanSay = new HashSet<Integer>();
}

package com.galritra.entity.hall;

/**
 * Reply of the user's hall status; callers read only the reply state.
 */
public class HallListStatusEntity {
}

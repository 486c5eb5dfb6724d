/*
 * Keeps the role reply's data object by reference, without copying; it may be null.
 */
package com.velritec.fgsdk.module.gamerole;

import org.json.JSONObject;

/**
 * The player's game role, as the game server's role request returns it.
 */
public class RoleInfo {

    private final JSONObject data;

    public RoleInfo(JSONObject data) {
        this.data = data;
    }
}
